package com.seltafen.fitness.di

import android.content.SharedPreferences
import com.seltafen.fitness.modules.checkin.useCase.DeleteMeasurementsUseCase
import com.seltafen.fitness.modules.checkin.useCase.UploadCheckInUseCase
import com.seltafen.fitness.modules.checkin.useCase.UploadMeasurementsUseCase
import com.seltafen.fitness.modules.home.userCases.AddWaterUseCase
import com.seltafen.fitness.modules.home.userCases.InitialWaterUpdateUseCase
import com.seltafen.fitness.modules.home.userCases.RemoveWaterUseCase
import com.seltafen.fitness.modules.home.userCases.UpdateDefaultVolumeUseCase
import com.seltafen.fitness.modules.home.userCases.UpdateWaterTotalUseCase
import com.seltafen.fitness.modules.profile.onboarding.useCases.GetTagsConfigUseCase
import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdateOnBoardingBmrUseCase
import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdateOnBoardingUseCase
import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdateOnboardingComplete
import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdatePlanDateUseCase
import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdateProfileUseCase
import com.seltafen.fitness.modules.profile.useCases.UnitSettingUseCase
import com.seltafen.fitness.modules.profile.useCases.UploadMeasurementListUseCase
import com.seltafen.fitness.modules.profile.useCases.UploadProfileUseCase
import com.seltafen.fitness.ui.checkin.useCases.UploadCheckInImagesUseCase
import com.seltafen.repository.db.FitnessDB
import com.seltafen.repository.db.dao.UnreadNotificationDao
import com.seltafen.repository.db.dao.UserChatDao
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import okhttp3.Interceptor
import org.koin.core.module.Module

/**
 * Koin module body that registers shared infrastructure and the use cases built on it. Each
 * definition lives in its own ModulesUtilModuleClosure1xN object instead of a lambda.
 */
internal object ModulesUtilModuleClosure : (Module) -> Unit {

    override fun invoke(module: Module) {
        // Singles are created once per Koin container and reused, so every consumer of these eight
        // types shares one instance.
        module.single<SharedPreferences>(definition = ModulesUtilModuleClosure1x1)
        module.single<FirebaseFirestore>(definition = ModulesUtilModuleClosure1x2)
        module.single<FirebaseAuth>(definition = ModulesUtilModuleClosure1x3)
        module.single<FitnessDB>(definition = ModulesUtilModuleClosure1x4)
        module.single<AppPreference>(definition = ModulesUtilModuleClosure1x5)
        // Only one unqualified Interceptor can be registered this way. A second
        // single<Interceptor> without a qualifier would clash with this one at startup or replace
        // it.
        module.single<Interceptor>(definition = ModulesUtilModuleClosure1x6)
        module.single<UnreadNotificationDao>(definition = ModulesUtilModuleClosure1x25)
        module.single<UserChatDao>(definition = ModulesUtilModuleClosure1x26)

        // Factories build a new use case on every get(), so use cases hold no state between calls.
        // Switching one to single would share that state across screens.
        module.factory<UploadMeasurementsUseCase>(definition = ModulesUtilModuleClosure1x7)
        module.factory<DeleteMeasurementsUseCase>(definition = ModulesUtilModuleClosure1x8)
        module.factory<AddWaterUseCase>(definition = ModulesUtilModuleClosure1x9)
        module.factory<RemoveWaterUseCase>(definition = ModulesUtilModuleClosure1x10)
        module.factory<UploadProfileUseCase>(definition = ModulesUtilModuleClosure1x11)
        module.factory<UpdateWaterTotalUseCase>(definition = ModulesUtilModuleClosure1x12)
        module.factory<UploadMeasurementListUseCase>(definition = ModulesUtilModuleClosure1x13)
        module.factory<UpdateDefaultVolumeUseCase>(definition = ModulesUtilModuleClosure1x14)
        module.factory<InitialWaterUpdateUseCase>(definition = ModulesUtilModuleClosure1x15)
        module.factory<UpdateOnBoardingUseCase>(definition = ModulesUtilModuleClosure1x16)
        module.factory<UpdateOnBoardingBmrUseCase>(definition = ModulesUtilModuleClosure1x17)
        module.factory<UpdateOnboardingComplete>(definition = ModulesUtilModuleClosure1x18)
        module.factory<UploadCheckInUseCase>(definition = ModulesUtilModuleClosure1x19)
        // This use case is imported from the ui.checkin package, not modules.checkin. Moving it
        // means updating this import as well.
        module.factory<UploadCheckInImagesUseCase>(definition = ModulesUtilModuleClosure1x20)
        module.factory<UnitSettingUseCase>(definition = ModulesUtilModuleClosure1x21)
        module.factory<UpdateProfileUseCase>(definition = ModulesUtilModuleClosure1x22)
        module.factory<GetTagsConfigUseCase>(definition = ModulesUtilModuleClosure1x23)
        module.factory<UpdatePlanDateUseCase>(definition = ModulesUtilModuleClosure1x24)
    }
}
