/*
 * Adds seven repository singletons to the Koin module it is invoked on, one per repository
 * interface. Each is built from an implementation class whose single constructor argument is
 * resolved when the singleton is first requested. The function only declares bindings, and nothing
 * is created while it runs.
 */
package com.seltafen.fitness.di

import com.seltafen.repository.api.repository.FitBitRepository
import com.seltafen.repository.api.repository.FitBitRepositoryImpl
import com.seltafen.repository.api.repository.HomeExploreRepository
import com.seltafen.repository.api.repository.HomeExploreRepositoryImpl
import com.seltafen.repository.api.repository.HubSpotRepository
import com.seltafen.repository.api.repository.HubSpotRepositoryImpl
import com.seltafen.repository.api.repository.LoginRepository
import com.seltafen.repository.api.repository.LoginRepositoryImpl
import com.seltafen.repository.api.repository.PaymentRepository
import com.seltafen.repository.api.repository.PaymentRepositoryImpl
import com.seltafen.repository.api.repository.ScheduleRepository
import com.seltafen.repository.api.repository.ScheduleRepositoryImpl
import com.seltafen.repository.api.repository.VideoCallRepository
import com.seltafen.repository.api.repository.VideoCallRepositoryImpl
import org.koin.core.module.Module

/**
 * Registers repository bindings on a Koin module; each binding is typed by its interface, so
 * callers resolve the interface and never see the Impl class.
 */
internal object RepoModuleDeclaration : Function1<Module, Unit> {

    override fun invoke(module: Module) {
        // with makes the module the receiver, so single below is the module's own declaration
        // function.
        with(module) {
            // Each repository is a singleton built from its API, which is resolved from the scope.
            single<LoginRepository> {
                // get() inside the lambda is resolved against the scope Koin supplies at creation,
                // with its type inferred from the implementation's constructor parameter.
                LoginRepositoryImpl(get())
            }
            single<PaymentRepository> {
                PaymentRepositoryImpl(get())
            }
            single<VideoCallRepository> {
                VideoCallRepositoryImpl(get())
            }
            // single means one shared instance per Koin container, created lazily on first
            // request; get() fails at that point if no matching API binding exists.
            single<FitBitRepository> { FitBitRepositoryImpl(get()) }
            // Because creation is lazy, these declarations can appear in any order relative to the
            // API definitions they depend on.
            single<HomeExploreRepository> { HomeExploreRepositoryImpl(get()) }
            single<ScheduleRepository> { ScheduleRepositoryImpl(get()) }
            single<HubSpotRepository> { HubSpotRepositoryImpl(get()) }
        }
    }
}
