/*
 * Pairs each network client interface with the definition object that builds it, so each type has
 * exactly one binding. Because each uses single, a client is created once, on first request, and
 * every consumer after that shares it. LoginApi, HubSpotApi and HomeApi are among the clients
 * built through NetworkBuilder with SharedPreferences and an Interceptor resolved from the scope,
 * so those two types must be bound in a loaded module.
 */
package com.seltafen.fitness.di

import com.seltafen.repository.api.AccountApi
import com.seltafen.repository.api.FDCApi
import com.seltafen.repository.api.FitBitApi
import com.seltafen.repository.api.FitbuddVimeoApi
import com.seltafen.repository.api.HomeApi
import com.seltafen.repository.api.HomeExploreApi
import com.seltafen.repository.api.HubSpotApi
import com.seltafen.repository.api.LoginApi
import com.seltafen.repository.api.PaymentApi
import com.seltafen.repository.api.ScheduleApi
import com.seltafen.repository.api.SearchApi
import com.seltafen.repository.api.VideoCallApi
import com.seltafen.repository.api.VimeoApi
import org.koin.core.module.Module

// Registers every API client as a singleton in the module's root scope.
internal object NetworkModuleDeclaration : Function1<Module, Unit> {
    /**
     * Each type appears once; registering the same type twice in one module would make Koin
     * override or reject the earlier definition.
     */
    override fun invoke(module: Module) {
        // The explicit type argument is the key consumers look the client up by, as in
        // scope.get<SearchApi>() in the food detail factory.
        module.single<LoginApi>(definition = LoginApiDefinition)
        module.single<SearchApi>(definition = SearchApiDefinition)
        module.single<PaymentApi>(definition = PaymentApiDefinition)
        // Factories run lazily on first get, not here, so missing SharedPreferences or Interceptor
        // bindings surface only when the client is first requested.
        module.single<VideoCallApi>(definition = VideoCallApiFactory)
        module.single<FDCApi>(definition = FDCApiFactory)
        module.single<VimeoApi>(definition = VimeoApiFactory)
        // FitbuddVimeoApi and VimeoApi are separate types with different hosts, so each needs its
        // own binding.
        module.single<FitbuddVimeoApi>(definition = FitbuddVimeoApiFactory)
        module.single<FitBitApi>(definition = FitBitApiFactory)
        module.single<HomeExploreApi>(definition = HomeExploreApiFactory)
        module.single<ScheduleApi>(definition = ScheduleApiDefinition)
        module.single<HubSpotApi>(definition = HubSpotApiDefinition)
        module.single<AccountApi>(definition = AccountApiDefinition)
        // HomeApi, LoginApi and HubSpotApi share the same base URL and interceptor but are
        // separate types, so each keeps its own instance.
        module.single<HomeApi>(definition = HomeApiDefinition)
    }
}
