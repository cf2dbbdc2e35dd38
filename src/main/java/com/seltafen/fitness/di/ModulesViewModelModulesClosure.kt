package com.seltafen.fitness.di

import com.seltafen.fitness.explore.viewmodel.ExploreFavoritePagerViewModel
import com.seltafen.fitness.explore.viewmodel.ExploreFavoriteViewModel
import com.seltafen.fitness.explore.viewmodel.ExploreViewModel
import com.seltafen.fitness.explore.viewmodel.HomeExploreListViewModel
import com.seltafen.fitness.explore.viewmodel.HomeExplorePagerViewModel
import com.seltafen.fitness.explore.viewmodel.HomeExploreSelectProgramViewModel
import com.seltafen.fitness.explore.viewmodel.HomeExploreViewModel
import com.seltafen.fitness.explore.viewmodel.MealPlanDetailViewModel
import com.seltafen.fitness.explore.viewmodel.MealScheduleDetailViewModel
import com.seltafen.fitness.explore.viewmodel.ProgramScheduleDetailViewModel
import com.seltafen.fitness.explore.viewmodel.RecipeSearchViewModel
import com.seltafen.fitness.explore.viewmodel.WorkoutSearchViewModel
import com.seltafen.fitness.fitbit.vms.FitBitViewModel
import com.seltafen.fitness.intro.IntroViewModel
import com.seltafen.fitness.mlkit.BarcodeViewModel
import com.seltafen.fitness.modules.chat.legacy.viewmodel.ChatPagedFragmentViewModel
import com.seltafen.fitness.modules.checkin.viewmodel.AddCheckInViewModel
import com.seltafen.fitness.modules.checkin.viewmodel.AddMeasurementViewModel
import com.seltafen.fitness.modules.checkin.viewmodel.CheckInComparisonViewModel
import com.seltafen.fitness.modules.checkin.viewmodel.CheckInDetailsViewModel
import com.seltafen.fitness.modules.checkin.viewmodel.CheckInShareViewModel
import com.seltafen.fitness.modules.checkin.viewmodel.SelectCheckInViewModel
import com.seltafen.fitness.modules.home.calendar.viewModel.CalendarViewModel
import com.seltafen.fitness.modules.home.viewmodel.BookSessionViewModel
import com.seltafen.fitness.modules.home.viewmodel.FitbitResultViewModel
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import com.seltafen.fitness.modules.home.viewmodel.HomeFragmentViewModel
import com.seltafen.fitness.modules.home.viewmodel.LiveSessionActivityViewModel
import com.seltafen.fitness.modules.home.viewmodel.LiveSessionHistoryViewModel
import com.seltafen.fitness.modules.home.viewmodel.LiveSessionUpcomingViewModel
import com.seltafen.fitness.modules.home.viewmodel.SessionAvailabilityViewModel
import com.seltafen.fitness.modules.home.viewmodel.WaterViewModel
import com.seltafen.fitness.modules.home.viewmodel.WorkoutListViewModel
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.BodyFatCalculatorViewModel
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.GettingStartedViewModel
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.SplashActivityViewModel
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.WalkThroughViewModel
import com.seltafen.fitness.modules.profile.viewmodel.AboutTrainerViewModel
import com.seltafen.fitness.modules.profile.viewmodel.ConnectedAppViewModel
import com.seltafen.fitness.modules.profile.viewmodel.EditProfileViewModel
import com.seltafen.fitness.modules.profile.viewmodel.MeasurementViewModel
import com.seltafen.fitness.modules.profile.viewmodel.OrderHistoryViewModel
import com.seltafen.fitness.modules.profile.viewmodel.ProfileQuestionnaireViewModel
import com.seltafen.fitness.modules.profile.viewmodel.ProfileSettingsViewModel
import com.seltafen.fitness.modules.profile.viewmodel.SubmitReviewViewModel
import com.seltafen.fitness.modules.profile.viewmodel.UserProfileViewModel
import com.seltafen.fitness.modules.progress.viewmodel.CameraViewModel
import com.seltafen.fitness.modules.progress.viewmodel.ComparisonDetailViewModel
import com.seltafen.fitness.modules.progress.viewmodel.ComparisonPhotoViewModel
import com.seltafen.fitness.modules.progress.viewmodel.ExerciseProgressionDetailViewModel
import com.seltafen.fitness.modules.progress.viewmodel.ExerciseProgressionListViewModel
import com.seltafen.fitness.modules.progress.viewmodel.ExerciseProgressionPagerViewModel
import com.seltafen.fitness.modules.progress.viewmodel.HomeProgressionViewModel
import com.seltafen.fitness.modules.progress.viewmodel.MeasurementProgressionDetailViewModel
import com.seltafen.fitness.modules.progress.viewmodel.MeasurementProgressionListViewModel
import com.seltafen.fitness.modules.progress.viewmodel.StatsDetailViewModel
import com.seltafen.fitness.modules.progress.viewmodel.StatsPagerViewModel
import com.seltafen.fitness.modules.progress.viewmodel.StatsViewModel
import com.seltafen.fitness.modules.purchase.viewmodel.PlanDetailViewModel
import com.seltafen.fitness.modules.purchase.viewmodel.PlanPurchaseViewModel
import com.seltafen.fitness.modules.workout.viewmodel.ExerciseDetailViewModel
import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel
import com.seltafen.fitness.modules.workout.viewmodel.WorkoutExerciseRepsEditViewModel
import com.seltafen.fitness.nutrition.vms.CustomMealViewModel
import com.seltafen.fitness.nutrition.vms.FoodDetailViewModel
import com.seltafen.fitness.nutrition.vms.MealPlanViewModel
import com.seltafen.fitness.nutrition.vms.NutritionCategoryViewModel
import com.seltafen.fitness.nutrition.vms.NutritionDayViewModel
import com.seltafen.fitness.nutrition.vms.NutritionOverviewViewModel
import com.seltafen.fitness.nutrition.vms.SupplementDetailsViewModel
import com.seltafen.fitness.profile.TrainerProfileViewModel
import com.seltafen.fitness.questionaire.CheckInQuestionnaireViewModel
import com.seltafen.fitness.questionaire.OnBoardingQuestionnaireViewModel
import com.seltafen.fitness.questionaire.ProfilQuestionnaireViewModel
import com.seltafen.fitness.ui.livesession.viewmodel.VideoCallViewModel
import com.seltafen.fitness.ui.progress.stats.viewmodel.HomeProgressPagerViewModel
import com.seltafen.fitness.ui.userprofile.changePassword.ChangePasswordViewModel
import com.seltafen.fitness.ui.workout.LiveCardioViewModel
import com.seltafen.fitness.ui.workout.LiveWorkoutViewModel
import com.seltafen.fitness.ui.workout.MarkCompleteViewModel
import com.seltafen.fitness.ui.workout.RepWeightEditViewModel
import com.seltafen.fitness.ui.workout.socialshare.SocialShareViewModel
import com.seltafen.fitness.vms.EditCheckInViewModel
import com.seltafen.fitness.vms.ProgressDialogViewModel
import com.seltafen.fitness.explore.viewmodel.PreferredDayViewModel
import com.seltafen.fitness.ui.core.BaseViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Koin module body that registers every view model; each definition lives in its own
 * ModulesViewModelModulesClosure1xN object.
 */
internal object ModulesViewModelModulesClosure : (Module) -> Unit {

    /**
     * Registered with Koin's viewModel DSL, so instances are kept in the requesting owner's
     * ViewModelStore. Koin looks definitions up by type, so their order here does not matter.
     */
    override fun invoke(module: Module) {
        module.viewModel<HomeActivityViewModel>(definition = ModulesViewModelModulesClosure1x1)
        module.viewModel<HomeFragmentViewModel>(definition = ModulesViewModelModulesClosure1x2)
        module.viewModel<WorkoutListViewModel>(definition = ModulesViewModelModulesClosure1x3)
        module.viewModel<IntroViewModel>(definition = ModulesViewModelModulesClosure1x4)
        module.viewModel<TrainerProfileViewModel>(definition = ModulesViewModelModulesClosure1x5)
        module.viewModel<NutritionOverviewViewModel>(definition = ModulesViewModelModulesClosure1x6)
        module.viewModel<NutritionDayViewModel>(definition = ModulesViewModelModulesClosure1x7)
        module.viewModel<NutritionCategoryViewModel>(definition = ModulesViewModelModulesClosure1x8)
        module.viewModel<BarcodeViewModel>(definition = ModulesViewModelModulesClosure1x9)
        module.viewModel<FoodDetailViewModel>(definition = ModulesViewModelModulesClosure1x10)
        module.viewModel<MealPlanViewModel>(definition = ModulesViewModelModulesClosure1x11)
        module.viewModel<SupplementDetailsViewModel>(definition = ModulesViewModelModulesClosure1x12)
        module.viewModel<CustomMealViewModel>(definition = ModulesViewModelModulesClosure1x13)
        module.viewModel<WorkoutDetailViewModel>(definition = ModulesViewModelModulesClosure1x14)
        module.viewModel<WorkoutExerciseRepsEditViewModel>(definition = ModulesViewModelModulesClosure1x15)
        module.viewModel<OnBoardingViewModel>(definition = ModulesViewModelModulesClosure1x16)
        module.viewModel<ChatPagedFragmentViewModel>(definition = ModulesViewModelModulesClosure1x17)
        module.viewModel<CameraViewModel>(definition = ModulesViewModelModulesClosure1x18)
        module.viewModel<ComparisonPhotoViewModel>(definition = ModulesViewModelModulesClosure1x19)
        module.viewModel<ComparisonDetailViewModel>(definition = ModulesViewModelModulesClosure1x20)
        module.viewModel<WaterViewModel>(definition = ModulesViewModelModulesClosure1x21)
        module.viewModel<ExerciseDetailViewModel>(definition = ModulesViewModelModulesClosure1x22)
        module.viewModel<CheckInDetailsViewModel>(definition = ModulesViewModelModulesClosure1x23)
        module.viewModel<CheckInComparisonViewModel>(definition = ModulesViewModelModulesClosure1x24)
        module.viewModel<CheckInShareViewModel>(definition = ModulesViewModelModulesClosure1x25)
        module.viewModel<UserProfileViewModel>(definition = ModulesViewModelModulesClosure1x26)
        module.viewModel<AddCheckInViewModel>(definition = ModulesViewModelModulesClosure1x27)
        module.viewModel<EditCheckInViewModel>(definition = ModulesViewModelModulesClosure1x28)
        module.viewModel<SelectCheckInViewModel>(definition = ModulesViewModelModulesClosure1x29)
        module.viewModel<CalendarViewModel>(definition = ModulesViewModelModulesClosure1x30)
        module.viewModel<EditProfileViewModel>(definition = ModulesViewModelModulesClosure1x31)
        // ProfileQuestionnaireViewModel and ProfilQuestionnaireViewModel come from different
        // packages and are separate types, each with its own definition.
        module.viewModel<ProfileQuestionnaireViewModel>(definition = ModulesViewModelModulesClosure1x32)
        module.viewModel<MeasurementViewModel>(definition = ModulesViewModelModulesClosure1x33)
        module.viewModel<ProfileSettingsViewModel>(definition = ModulesViewModelModulesClosure1x34)
        module.viewModel<AboutTrainerViewModel>(definition = ModulesViewModelModulesClosure1x35)
        module.viewModel<SplashActivityViewModel>(definition = ModulesViewModelModulesClosure1x36)
        module.viewModel<GettingStartedViewModel>(definition = ModulesViewModelModulesClosure1x37)
        module.viewModel<BodyFatCalculatorViewModel>(definition = ModulesViewModelModulesClosure1x38)
        module.viewModel<WalkThroughViewModel>(definition = ModulesViewModelModulesClosure1x39)
        module.viewModel<LiveWorkoutViewModel>(definition = ModulesViewModelModulesClosure1x40)
        module.viewModel<SocialShareViewModel>(definition = ModulesViewModelModulesClosure1x41)
        module.viewModel<LiveCardioViewModel>(definition = ModulesViewModelModulesClosure1x42)
        module.viewModel<MarkCompleteViewModel>(definition = ModulesViewModelModulesClosure1x43)
        module.viewModel<RepWeightEditViewModel>(definition = ModulesViewModelModulesClosure1x44)
        module.viewModel<PlanPurchaseViewModel>(definition = ModulesViewModelModulesClosure1x45)
        module.viewModel<PlanDetailViewModel>(definition = ModulesViewModelModulesClosure1x46)
        module.viewModel<ChangePasswordViewModel>(definition = ModulesViewModelModulesClosure1x47)
        module.viewModel<LiveSessionActivityViewModel>(definition = ModulesViewModelModulesClosure1x48)
        module.viewModel<FitBitViewModel>(definition = ModulesViewModelModulesClosure1x49)
        module.viewModel<SubmitReviewViewModel>(definition = ModulesViewModelModulesClosure1x50)
        module.viewModel<LiveSessionHistoryViewModel>(definition = ModulesViewModelModulesClosure1x51)
        module.viewModel<BookSessionViewModel>(definition = ModulesViewModelModulesClosure1x52)
        module.viewModel<SessionAvailabilityViewModel>(definition = ModulesViewModelModulesClosure1x53)
        module.viewModel<VideoCallViewModel>(definition = ModulesViewModelModulesClosure1x54)
        module.viewModel<LiveSessionUpcomingViewModel>(definition = ModulesViewModelModulesClosure1x55)
        module.viewModel<ConnectedAppViewModel>(definition = ModulesViewModelModulesClosure1x56)
        module.viewModel<OnBoardingQuestionnaireViewModel>(definition = ModulesViewModelModulesClosure1x57)
        module.viewModel<CheckInQuestionnaireViewModel>(definition = ModulesViewModelModulesClosure1x58)
        // Separate from ProfileQuestionnaireViewModel; injecting one never yields the other.
        module.viewModel<ProfilQuestionnaireViewModel>(definition = ModulesViewModelModulesClosure1x59)
        module.viewModel<OrderHistoryViewModel>(definition = ModulesViewModelModulesClosure1x60)
        module.viewModel<StatsPagerViewModel>(definition = ModulesViewModelModulesClosure1x61)
        module.viewModel<StatsViewModel>(definition = ModulesViewModelModulesClosure1x62)
        module.viewModel<StatsDetailViewModel>(definition = ModulesViewModelModulesClosure1x63)
        module.viewModel<HomeProgressionViewModel>(definition = ModulesViewModelModulesClosure1x64)
        module.viewModel<MeasurementProgressionListViewModel>(definition = ModulesViewModelModulesClosure1x65)
        module.viewModel<ExerciseProgressionListViewModel>(definition = ModulesViewModelModulesClosure1x66)
        module.viewModel<ExerciseProgressionPagerViewModel>(definition = ModulesViewModelModulesClosure1x67)
        module.viewModel<AddMeasurementViewModel>(definition = ModulesViewModelModulesClosure1x68)
        module.viewModel<MeasurementProgressionDetailViewModel>(definition = ModulesViewModelModulesClosure1x69)
        module.viewModel<ExerciseProgressionDetailViewModel>(definition = ModulesViewModelModulesClosure1x70)
        module.viewModel<ProgressDialogViewModel>(definition = ModulesViewModelModulesClosure1x71)
        module.viewModel<HomeProgressPagerViewModel>(definition = ModulesViewModelModulesClosure1x72)
        module.viewModel<HomeExploreViewModel>(definition = ModulesViewModelModulesClosure1x73)
        module.viewModel<HomeExploreListViewModel>(definition = ModulesViewModelModulesClosure1x74)
        module.viewModel<ExploreViewModel>(definition = ModulesViewModelModulesClosure1x75)
        module.viewModel<ExploreFavoritePagerViewModel>(definition = ModulesViewModelModulesClosure1x76)
        module.viewModel<ExploreFavoriteViewModel>(definition = ModulesViewModelModulesClosure1x77)
        module.viewModel<HomeExplorePagerViewModel>(definition = ModulesViewModelModulesClosure1x78)
        module.viewModel<ProgramScheduleDetailViewModel>(definition = ModulesViewModelModulesClosure1x79)
        module.viewModel<MealPlanDetailViewModel>(definition = ModulesViewModelModulesClosure1x80)
        module.viewModel<WorkoutSearchViewModel>(definition = ModulesViewModelModulesClosure1x81)
        module.viewModel<RecipeSearchViewModel>(definition = ModulesViewModelModulesClosure1x82)
        module.viewModel<MealScheduleDetailViewModel>(definition = ModulesViewModelModulesClosure1x83)
        module.viewModel<HomeExploreSelectProgramViewModel>(definition = ModulesViewModelModulesClosure1x84)
        module.viewModel<FitbitResultViewModel>(definition = ModulesViewModelModulesClosure1x85)
        module.viewModel<PreferredDayViewModel>(definition = ModulesViewModelModulesClosure1x86)
        // Registered under BaseViewModel itself, so a request for BaseViewModel gets this
        // definition's instance, not one of the subclasses above.
        module.viewModel<BaseViewModel>(definition = ModulesViewModelModulesClosure1x87)
    }
}
