/*
 * Fills the Koin module with shared infrastructure and the use cases built on it, pairing each
 * type with a Definition object. The infrastructure types are singles and the use cases are
 * factories, and Koin builds neither until a type is first requested, so this function only
 * records entries. Some definitions draw on others when they are created: UserChatDao comes from
 * FitnessDB, and UploadMeasurementsUseCase takes the FirebaseFirestore single. View models in
 * ViewModelModuleDeclaration, such as WaterViewModel, resolve these entries when screens request
 * them.
 */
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
 * definition lives in its own <Type>Definition object instead of a lambda.
 */
internal object UtilModuleDeclaration : (Module) -> Unit {

    override fun invoke(module: Module) {
        // Singles are created once per Koin container and reused, so every consumer of these eight
        // types shares one instance.
        module.single<SharedPreferences>(definition = SharedPreferencesDefinition)
        // UploadMeasurementsUseCaseDefinition resolves this single, so every measurement upload
        // use case works against the same Firestore instance.
        module.single<FirebaseFirestore>(definition = FirebaseFirestoreDefinition)
        module.single<FirebaseAuth>(definition = FirebaseAuthDefinition)
        // Both DAO singles below are obtained from this database object, so if it cannot be built,
        // both DAO lookups fail with it.
        module.single<FitnessDB>(definition = FitnessDBDefinition)
        // WorkoutDetailViewModel and VideoCallViewModel both receive this same instance.
        module.single<AppPreference>(definition = AppPreferenceDefinition)
        // Only one unqualified Interceptor can be registered this way. A second
        // single<Interceptor> without a qualifier would clash with this one at startup or replace
        // it.
        module.single<Interceptor>(definition = InterceptorDefinition)
        module.single<UnreadNotificationDao>(definition = UnreadNotificationDaoDefinition)
        // UserChatDaoDefinition calls userChatDao() on the FitnessDB single only once, because
        // this entry is a single.
        module.single<UserChatDao>(definition = UserChatDaoDefinition)

        // Factories build a new use case on every get(), so use cases hold no state between calls.
        // Switching one to single would share that state across screens.
        module.factory<UploadMeasurementsUseCase>(definition = UploadMeasurementsUseCaseDefinition)
        module.factory<DeleteMeasurementsUseCase>(definition = DeleteMeasurementsUseCaseDefinition)
        // AddWaterUseCase, RemoveWaterUseCase, UpdateWaterTotalUseCase, UpdateDefaultVolumeUseCase
        // and InitialWaterUpdateUseCase are the five use cases that WaterViewModelDefinition
        // resolves. Dropping any of these entries makes every WaterViewModel request throw.
        module.factory<AddWaterUseCase>(definition = AddWaterUseCaseDefinition)
        module.factory<RemoveWaterUseCase>(definition = RemoveWaterUseCaseDefinition)
        // UploadProfileUseCase (profile.useCases) and UpdateProfileUseCase
        // (profile.onboarding.useCases) are different keys, so asking for one never yields the
        // other.
        module.factory<UploadProfileUseCase>(definition = UploadProfileUseCaseDefinition)
        // Unlike most use cases here, this one resolves a dependency of its own from the scope
        // each time it is built.
        module.factory<UpdateWaterTotalUseCase>(definition = UpdateWaterTotalUseCaseDefinition)
        module.factory<UploadMeasurementListUseCase>(definition = UploadMeasurementListUseCaseDefinition)
        module.factory<UpdateDefaultVolumeUseCase>(definition = UpdateDefaultVolumeUseCaseDefinition)
        module.factory<InitialWaterUpdateUseCase>(definition = InitialWaterUpdateUseCaseDefinition)
        module.factory<UpdateOnBoardingUseCase>(definition = UpdateOnBoardingUseCaseDefinition)
        module.factory<UpdateOnBoardingBmrUseCase>(definition = UpdateOnBoardingBmrUseCaseDefinition)
        module.factory<UpdateOnboardingComplete>(definition = UpdateOnboardingCompleteDefinition)
        // Comes from modules.checkin.useCase, and its definition takes nothing from the scope.
        module.factory<UploadCheckInUseCase>(definition = UploadCheckInUseCaseDefinition)
        // This use case is imported from the ui.checkin package, not modules.checkin. Moving it
        // means updating this import as well.
        module.factory<UploadCheckInImagesUseCase>(definition = UploadCheckInImagesUseCaseDefinition)
        module.factory<UnitSettingUseCase>(definition = UnitSettingUseCaseDefinition)
        module.factory<UpdateProfileUseCase>(definition = UpdateProfileUseCaseDefinition)
        module.factory<GetTagsConfigUseCase>(definition = GetTagsConfigUseCaseDefinition)
        module.factory<UpdatePlanDateUseCase>(definition = UpdatePlanDateUseCaseDefinition)
    }
}
