/*
 * Registers the app's view models with Koin, each line pairing a type with the Definition object
 * that builds it. The type argument is the lookup key, and the definition's declared return type
 * must match it. These entries are factories: a definition runs only when a screen requests that
 * view model, and Android's ViewModelStore, reached through Koin's viewModel delegates, keeps one
 * instance per owner. An unregistered dependency therefore throws when that screen first asks for
 * its view model, not when this module loads. Many definitions resolve the singles and use-case
 * factories from UtilModuleDeclaration.
 */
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
 * <ViewModel>Definition object.
 */
internal object ViewModelModuleDeclaration : (Module) -> Unit {

    /**
     * Only records definitions, so the order of these calls has no effect on when or how any view
     * model is built.
     */
    override fun invoke(module: Module) {
        // Every type appears once here, and a second unqualified entry for the same type would
        // collide with the first. The activity and fragment view models are separate keys, so each
        // gets its own instance.
        module.viewModel<HomeActivityViewModel>(definition = HomeActivityViewModelDefinition)
        // Values a screen passes with parametersOf arrive as a definition's DefinitionParameters
        // argument, and a definition that does not read them drops them.
        module.viewModel<HomeFragmentViewModel>(definition = HomeFragmentViewModelDefinition)
        // Its definition fills only the app constructor argument, by name, from the container.
        module.viewModel<WorkoutListViewModel>(definition = WorkoutListViewModelDefinition)
        // IntroViewModel and TrainerProfileViewModel come from the intro and profile packages
        // directly under fitness, not from modules.
        module.viewModel<IntroViewModel>(definition = IntroViewModelDefinition)
        module.viewModel<TrainerProfileViewModel>(definition = TrainerProfileViewModelDefinition)
        // NutritionOverview, NutritionDay, NutritionCategory, FoodDetail, MealPlan,
        // SupplementDetails and CustomMeal view models come from nutrition.vms. BarcodeViewModel,
        // listed among them, is imported from the mlkit package.
        module.viewModel<NutritionOverviewViewModel>(definition = NutritionOverviewViewModelDefinition)
        module.viewModel<NutritionDayViewModel>(definition = NutritionDayViewModelDefinition)
        module.viewModel<NutritionCategoryViewModel>(definition = NutritionCategoryViewModelDefinition)
        module.viewModel<BarcodeViewModel>(definition = BarcodeViewModelDefinition)
        module.viewModel<FoodDetailViewModel>(definition = FoodDetailViewModelDefinition)
        module.viewModel<MealPlanViewModel>(definition = MealPlanViewModelDefinition)
        module.viewModel<SupplementDetailsViewModel>(definition = SupplementDetailsViewModelDefinition)
        module.viewModel<CustomMealViewModel>(definition = CustomMealViewModelDefinition)
        // Its definition resolves the Application and the AppPreference single, so all workout
        // detail screens read one shared preference object.
        module.viewModel<WorkoutDetailViewModel>(definition = WorkoutDetailViewModelDefinition)
        // Built from the Application alone, and anything a caller passes with the request is
        // ignored.
        module.viewModel<WorkoutExerciseRepsEditViewModel>(definition = WorkoutExerciseRepsEditViewModelDefinition)
        module.viewModel<OnBoardingViewModel>(definition = OnBoardingViewModelDefinition)
        module.viewModel<ChatPagedFragmentViewModel>(definition = ChatPagedFragmentViewModelDefinition)
        // CameraViewModel, ComparisonPhotoViewModel and ComparisonDetailViewModel come from
        // modules.progress.viewmodel, separate from the check-in comparison view model registered
        // a few lines below.
        module.viewModel<CameraViewModel>(definition = CameraViewModelDefinition)
        module.viewModel<ComparisonPhotoViewModel>(definition = ComparisonPhotoViewModelDefinition)
        module.viewModel<ComparisonDetailViewModel>(definition = ComparisonDetailViewModelDefinition)
        // Each request resolves the Application and five water use cases. Because those use cases
        // are factories, two WaterViewModel instances never share a use case object.
        module.viewModel<WaterViewModel>(definition = WaterViewModelDefinition)
        module.viewModel<ExerciseDetailViewModel>(definition = ExerciseDetailViewModelDefinition)
        module.viewModel<CheckInDetailsViewModel>(definition = CheckInDetailsViewModelDefinition)
        module.viewModel<CheckInComparisonViewModel>(definition = CheckInComparisonViewModelDefinition)
        module.viewModel<CheckInShareViewModel>(definition = CheckInShareViewModelDefinition)
        // Its definition fills three constructor slots purely by type inference, so each of those
        // types needs a registered definition.
        module.viewModel<UserProfileViewModel>(definition = UserProfileViewModelDefinition)
        module.viewModel<AddCheckInViewModel>(definition = AddCheckInViewModelDefinition)
        // EditCheckInViewModel and ProgressDialogViewModel come from the vms package, while other
        // check-in view models such as AddCheckInViewModel come from modules.checkin.viewmodel.
        module.viewModel<EditCheckInViewModel>(definition = EditCheckInViewModelDefinition)
        module.viewModel<SelectCheckInViewModel>(definition = SelectCheckInViewModelDefinition)
        module.viewModel<CalendarViewModel>(definition = CalendarViewModelDefinition)
        module.viewModel<EditProfileViewModel>(definition = EditProfileViewModelDefinition)
        // ProfileQuestionnaireViewModel here and ProfilQuestionnaireViewModel in the questionaire
        // package are different types with different keys, so injecting the wrong one at a call
        // site yields the other screen's view model.
        module.viewModel<ProfileQuestionnaireViewModel>(definition = ProfileQuestionnaireViewModelDefinition)
        module.viewModel<MeasurementViewModel>(definition = MeasurementViewModelDefinition)
        module.viewModel<ProfileSettingsViewModel>(definition = ProfileSettingsViewModelDefinition)
        module.viewModel<AboutTrainerViewModel>(definition = AboutTrainerViewModelDefinition)
        // The onboarding view models from SplashActivityViewModel through WalkThroughViewModel
        // come from modules.profile.onboarding.viewmodel, and OnBoardingViewModel from that
        // package is registered earlier.
        module.viewModel<SplashActivityViewModel>(definition = SplashActivityViewModelDefinition)
        module.viewModel<GettingStartedViewModel>(definition = GettingStartedViewModelDefinition)
        module.viewModel<BodyFatCalculatorViewModel>(definition = BodyFatCalculatorViewModelDefinition)
        // Resolves the raw SharedPreferences single rather than AppPreference, though both are
        // singles registered in UtilModuleDeclaration.
        module.viewModel<WalkThroughViewModel>(definition = WalkThroughViewModelDefinition)
        // These five come from ui.workout and its socialshare subpackage. RepWeightEditViewModel
        // is a separate type from WorkoutExerciseRepsEditViewModel in modules.workout.viewmodel.
        module.viewModel<LiveWorkoutViewModel>(definition = LiveWorkoutViewModelDefinition)
        module.viewModel<SocialShareViewModel>(definition = SocialShareViewModelDefinition)
        module.viewModel<LiveCardioViewModel>(definition = LiveCardioViewModelDefinition)
        module.viewModel<MarkCompleteViewModel>(definition = MarkCompleteViewModelDefinition)
        module.viewModel<RepWeightEditViewModel>(definition = RepWeightEditViewModelDefinition)
        module.viewModel<PlanPurchaseViewModel>(definition = PlanPurchaseViewModelDefinition)
        module.viewModel<PlanDetailViewModel>(definition = PlanDetailViewModelDefinition)
        module.viewModel<ChangePasswordViewModel>(definition = ChangePasswordViewModelDefinition)
        // The LiveSessionActivity, LiveSessionHistory and LiveSessionUpcoming view models live in
        // modules.home.viewmodel, unlike VideoCallViewModel, which comes from
        // ui.livesession.viewmodel.
        module.viewModel<LiveSessionActivityViewModel>(definition = LiveSessionActivityViewModelDefinition)
        // FitBitViewModel from fitbit.vms and FitbitResultViewModel from modules.home.viewmodel
        // differ only slightly in name but are separate keys.
        module.viewModel<FitBitViewModel>(definition = FitBitViewModelDefinition)
        module.viewModel<SubmitReviewViewModel>(definition = SubmitReviewViewModelDefinition)
        module.viewModel<LiveSessionHistoryViewModel>(definition = LiveSessionHistoryViewModelDefinition)
        // BookSessionViewModel and SessionAvailabilityViewModel are separate keys, so booking and
        // availability screens never share an instance through these entries.
        module.viewModel<BookSessionViewModel>(definition = BookSessionViewModelDefinition)
        module.viewModel<SessionAvailabilityViewModel>(definition = SessionAvailabilityViewModelDefinition)
        // Its definition also needs a VideoCallApi, which UtilModuleDeclaration does not register,
        // so a video-call screen fails on request unless another loaded module provides it.
        module.viewModel<VideoCallViewModel>(definition = VideoCallViewModelDefinition)
        module.viewModel<LiveSessionUpcomingViewModel>(definition = LiveSessionUpcomingViewModelDefinition)
        module.viewModel<ConnectedAppViewModel>(definition = ConnectedAppViewModelDefinition)
        // These three questionnaire view models share the questionaire package, and each has its
        // own definition and key.
        module.viewModel<OnBoardingQuestionnaireViewModel>(definition = OnBoardingQuestionnaireViewModelDefinition)
        module.viewModel<CheckInQuestionnaireViewModel>(definition = CheckInQuestionnaireViewModelDefinition)
        module.viewModel<ProfilQuestionnaireViewModel>(definition = ProfilQuestionnaireViewModelDefinition)
        module.viewModel<OrderHistoryViewModel>(definition = OrderHistoryViewModelDefinition)
        // StatsPager, Stats and StatsDetail are separate keys, so a pager and its pages never
        // receive the same object from these entries.
        module.viewModel<StatsPagerViewModel>(definition = StatsPagerViewModelDefinition)
        module.viewModel<StatsViewModel>(definition = StatsViewModelDefinition)
        module.viewModel<StatsDetailViewModel>(definition = StatsDetailViewModelDefinition)
        // HomeProgressionViewModel is distinct from HomeProgressPagerViewModel further down, which
        // comes from ui.progress.stats.viewmodel rather than modules.progress.viewmodel.
        module.viewModel<HomeProgressionViewModel>(definition = HomeProgressionViewModelDefinition)
        module.viewModel<MeasurementProgressionListViewModel>(definition = MeasurementProgressionListViewModelDefinition)
        module.viewModel<ExerciseProgressionListViewModel>(definition = ExerciseProgressionListViewModelDefinition)
        module.viewModel<ExerciseProgressionPagerViewModel>(definition = ExerciseProgressionPagerViewModelDefinition)
        // AddMeasurementViewModel is from modules.checkin.viewmodel, while MeasurementViewModel
        // and the measurement progression view models come from modules.profile and
        // modules.progress.
        module.viewModel<AddMeasurementViewModel>(definition = AddMeasurementViewModelDefinition)
        module.viewModel<MeasurementProgressionDetailViewModel>(definition = MeasurementProgressionDetailViewModelDefinition)
        module.viewModel<ExerciseProgressionDetailViewModel>(definition = ExerciseProgressionDetailViewModelDefinition)
        module.viewModel<ProgressDialogViewModel>(definition = ProgressDialogViewModelDefinition)
        module.viewModel<HomeProgressPagerViewModel>(definition = HomeProgressPagerViewModelDefinition)
        // The explore entries from here to HomeExploreSelectProgramViewModel all come from the
        // explore.viewmodel package, as does PreferredDayViewModel at the end.
        module.viewModel<HomeExploreViewModel>(definition = HomeExploreViewModelDefinition)
        module.viewModel<HomeExploreListViewModel>(definition = HomeExploreListViewModelDefinition)
        module.viewModel<ExploreViewModel>(definition = ExploreViewModelDefinition)
        module.viewModel<ExploreFavoritePagerViewModel>(definition = ExploreFavoritePagerViewModelDefinition)
        module.viewModel<ExploreFavoriteViewModel>(definition = ExploreFavoriteViewModelDefinition)
        module.viewModel<HomeExplorePagerViewModel>(definition = HomeExplorePagerViewModelDefinition)
        module.viewModel<ProgramScheduleDetailViewModel>(definition = ProgramScheduleDetailViewModelDefinition)
        module.viewModel<MealPlanDetailViewModel>(definition = MealPlanDetailViewModelDefinition)
        module.viewModel<WorkoutSearchViewModel>(definition = WorkoutSearchViewModelDefinition)
        module.viewModel<RecipeSearchViewModel>(definition = RecipeSearchViewModelDefinition)
        module.viewModel<MealScheduleDetailViewModel>(definition = MealScheduleDetailViewModelDefinition)
        module.viewModel<HomeExploreSelectProgramViewModel>(definition = HomeExploreSelectProgramViewModelDefinition)
        module.viewModel<FitbitResultViewModel>(definition = FitbitResultViewModelDefinition)
        module.viewModel<PreferredDayViewModel>(definition = PreferredDayViewModelDefinition)
        // Registered under the exact BaseViewModel type. A request for a subclass uses that
        // subclass's own entry, and a request for BaseViewModel gets only what
        // BaseViewModelDefinition builds.
        module.viewModel<BaseViewModel>(definition = BaseViewModelDefinition)
    }
}
