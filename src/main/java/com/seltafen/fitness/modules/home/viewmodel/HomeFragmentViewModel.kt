/*
 * Turns one plan day into the list of home cards. getData works out the day from the active plan.
 * It then registers the week document and the aggregate and booking LiveData as sources of one
 * MediatorLiveData. Every emission is stored in the sources map under its ReferenceIdType and
 * calls createHomeLayoutList, which does nothing until as many sources as expected have answered.
 * The builder then walks the configured home ordering, asks the matching maker for each card type,
 * and publishes the week's dot states and then the cells. Fitbit and Google Fit syncs feed back
 * through onTrackerData, which stores the day's values and posts refreshed activity tiles on their
 * own LiveData.
 */
package com.seltafen.fitness.modules.home.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.home.calendar.CalendarDayColors
import com.seltafen.fitness.modules.home.cell.homeActivity.ActivitiesCell
import com.seltafen.fitness.modules.home.cell.homeActivity.NutritionCell
import com.seltafen.fitness.modules.home.cell.homeActivity.SessionHomeCell
import com.seltafen.fitness.modules.home.cell.homeActivity.WO_REDIRECTION
import com.seltafen.fitness.modules.home.cell.homeActivity.WaterCell
import com.seltafen.fitness.modules.home.cell.homeActivity.WorkoutCell
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.home.model.ActivityModel
import com.seltafen.fitness.modules.home.model.NutritionModel
import com.seltafen.fitness.modules.home.model.WaterModel
import com.seltafen.fitness.modules.home.model.WorkoutModel
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.data.ActivityViewType
import com.seltafen.fitness.ui.data.FitnessTracker
import com.seltafen.fitness.ui.data.HomeViewType
import com.seltafen.fitness.ui.data.ViewUtils
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.repository.components.ActivityAggregateWrap
import com.seltafen.repository.components.ActivityTargetWrap
import com.seltafen.repository.components.BaseMiscWrap
import com.seltafen.repository.components.BookingWrap
import com.seltafen.repository.components.DayActivityWrap
import com.seltafen.repository.components.MacrosWrap
import com.seltafen.repository.components.NutritionAggregateWrap
import com.seltafen.repository.components.PlanWrap
import com.seltafen.repository.components.WaterAggregateWrap
import com.seltafen.repository.components.WeekWrap
import com.seltafen.repository.components.WorkoutAggregateWrap
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.core.BookingRepository
import com.seltafen.repository.core.DayActivityRepository
import com.seltafen.repository.core.MiscRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.core.WeekRepository
import com.seltafen.repository.data.BookingStatus
import com.seltafen.repository.data.DayActivity
import com.seltafen.repository.data.Macros
import com.seltafen.repository.data.Meals
import com.seltafen.repository.data.WoMainButtonType
import com.seltafen.repository.data.Workout
import com.seltafen.repository.fitbit.FitBitApiManager
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.util.FirestoreUtils
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.launch

/**
 * Number of home data sources: week, on-demand workout progress, workout progress, nutrition
 * progress, water aggregate and live session bookings.
 */
private const val HOME_DATE_SOURCE_COUNT = 6

/**
 * Builds the cards of one plan day on the home pager: the day's workouts with their progress, the
 * assigned meal plan against the logged macros, water, tracker activities and booked sessions.
 * Cards are rebuilt whenever one of the observed sources changes.
 */
class HomeFragmentViewModel(val app: Application, private val appPreference: AppPreference) :
    BaseScopeViewModel(app) {

    /** Day of the week inside the week document, 0..6. */
    var dayIndex = 0
    /**
     * Set once in getData from the week path, and also attached to the week source's
     * HomeDataResource.
     */
    var weekDocReference: DocumentReference? = null
    /**
     * Daily id of the page's day in the loaded week, refreshed on every rebuild; workout progress
     * keys are tried with it first.
     */
    var dayId: String? = null
    /** The page's date as yyyyMMdd. */
    var dayDate: String = ""
    /**
     * Equal to dayDate after getData; used as the fallback prefix of workout progress keys.
     */
    var selectedDate: String = ""
    var titleString: String? = null
    /**
     * Stamped by onTrackerData each time tracker values arrive.
     */
    var mLastTrackerRefreshTime: Calendar? = null

    /**
     * Days since plan start for this page; dayIndex is its remainder modulo 7, e.g. 16 gives day 2
     * of the week that starts at plan day 14.
     */
    private var planDayIndex = 0
    private var width = 0
    /**
     * Keeps sources from being added twice; set only once an active plan has been found.
     */
    private var sourcesAdded = false
    /**
     * How many entries sources must hold before cards are built; lowered by one when the user has
     * no bookings collection.
     */
    private var expectedSources = HOME_DATE_SOURCE_COUNT
    /**
     * Latest resource per source type; a new emission replaces the old one, so the map's size
     * counts distinct sources that have answered.
     */
    private val sources = HashMap<ReferenceIdType, HomeDataResource>()
    /**
     * Macros from the BMR source when it succeeded, otherwise null.
     */
    private var bmrMacros: Macros? = null

    /**
     * Merges all day sources; its value is either a failure or the built cell list.
     */
    private val homeMediator = MediatorLiveData<Resource<List<Cell>>>()
    val homeLiveData: LiveData<Resource<List<Cell>>> = homeMediator
    /**
     * Calendar dot states as CalendarDayColors ordinals, indexed by plan day.
     */
    val dotsListLiveData = MutableLiveData<List<Int>>()
    /**
     * Tiles from a tracker sync, wrapped in an Event so they are consumed once.
     */
    val mActivityData = MutableLiveData<Event<MutableList<ActivityModel>?>>()
    /**
     * Relays the BMR resource; it only gets a source when the trainer's macros feature is on.
     */
    val bmrLiveData = MediatorLiveData<Resource<BaseMiscWrap>>()

    /**
     * Starts observing the sources of the day [index] (days since plan start) in week [weekId].
     * Repeated calls for the same page only rebuild the cards.
     */
    fun getData(weekId: String, index: Int, width: Int) {
        this.width = width
        planDayIndex = index
        // E.g. index 9 is day 2 of its week (9 % 7).
        dayIndex = index % 7
        val planWrap = PlanRepository.getActivePlan()
        val startDate = planWrap?.plan?.startDate
        // Plan start plus index days, formatted as yyyyMMdd; without a start date it stays empty,
        // and then no session cells are built.
        dayDate = startDate?.let { DateHelper.parseDate(DateHelper.addDays(it, index), "yyyyMMdd") } ?: ""
        selectedDate = dayDate
        titleString = app.keyToString("workouts", R.string.workouts)
        // Sources are already registered, so only the builder reruns with the new day values; the
        // week source stays the one added by the first call.
        if (sourcesAdded) {
            createHomeLayoutList()
            return
        }
        if (planWrap == null) {
            // No plan: a failure is reported, and sourcesAdded stays false, so a later call tries
            // again.
            homeMediator.value = Resource(Exception("No active plan"))
            return
        }
        sourcesAdded = true
        val weekPath = planWrap.documentOfCollection(PlanWrap.SubCollections.WEEKS, weekId)
        weekDocReference = FirestoreUtils.toDocRef(weekPath)

        // Only the week source carries a document reference.
        addSource(ReferenceIdType.WEEK_REFERENCE, WeekRepository.get(weekPath), weekDocReference)
        addSource(ReferenceIdType.WORKOUT_PROGRESS_REFERENCE, AggregateRepository.observeWorkout())
        addSource(ReferenceIdType.OD_WORKOUT_PROGRESS_REFERENCE, AggregateRepository.observeODWorkout())
        addSource(ReferenceIdType.NUTRITION_PROGRESS_REFERENCE, AggregateRepository.observeNutrition())
        addSource(ReferenceIdType.WATER_AGGREGATE_REFFERENCE, AggregateRepository.observeWater())
        // Without a trainer there is no bookings collection, and one source fewer to wait for.
        BookingRepository.getCurrentUserBookings()?.let {
            addSource(ReferenceIdType.LIVE_SESSION_BOOKING_REFERENCE, it)
        } ?: run { expectedSources = HOME_DATE_SOURCE_COUNT - 1 }
        // The BMR source is not counted in expectedSources, so cards do not wait for it.
        fetchBmr()
    }

    /**
     * Every emission overwrites that type's entry and triggers a rebuild; the rebuild returns
     * early until enough types have answered at least once.
     */
    private fun addSource(type: ReferenceIdType, source: LiveData<out Resource<*>>, reference: DocumentReference? = null) {
        homeMediator.addSource(source) {
            sources[type] = HomeDataResource(type, it, reference)
            createHomeLayoutList()
        }
    }

    /**
     * BMR macros stand in as the day's nutrition target when no meal plan is assigned.
     */
    private fun fetchBmr() {
        // Unless the trainer's macros flag is exactly true, nothing is observed and bmrMacros
        // stays null.
        if (TrainerRepository.getTrainer()?.trainer?.features?.macros != true) return
        val source = MiscRepository.observeBMR()
        bmrLiveData.addSource(source) {
            // A failed result or data that is not a MacrosWrap clears the macros, so the nutrition
            // card falls back to its other views.
            bmrMacros = if (it.isSuccessful()) (it.data() as? MacrosWrap)?.macros else null
            bmrLiveData.value = it
            createHomeLayoutList()
        }
    }

    /**
     * Counts types that answered, not successful ones; a failed source still counts toward the
     * total.
     */
    private fun allSourcesLoaded(): Boolean = sources.size >= expectedSources

    /**
     * Null when the source is absent, failed, or holds data that is not a T; callers treat null as
     * no progress.
     */
    private inline fun <reified T> dataOf(type: ReferenceIdType): T? {
        val resource = sources[type]?.resource ?: return null
        return if (resource.isSuccessful()) resource.data() as? T else null
    }

    /**
     * Rebuilds the card list in the home ordering once every source has answered. A failed week
     * load is reported as a failure; the other sources only leave their cards without progress.
     */
    fun createHomeLayoutList() {
        if (!allSourcesLoaded()) return
        val weekResource = sources[ReferenceIdType.WEEK_REFERENCE]?.resource
        if (weekResource == null || !weekResource.isSuccessful()) {
            // A generic exception is used when there is no week entry or its error is null.
            homeMediator.value = Resource(weekResource?.error() ?: Exception("Week not loaded"))
            return
        }
        val week = weekResource.data() as WeekWrap
        dayId = week.getDay(dayIndex)?.dailyId
        val workoutAggregate = dataOf<WorkoutAggregateWrap>(ReferenceIdType.WORKOUT_PROGRESS_REFERENCE)
        // Without a trainer or a config value, the card pattern is shown.
        val showsPattern = TrainerRepository.getTrainer()?.trainer?.appConfig?.showsHomeCardPattern ?: true

        val cells = mutableListOf<Cell>()
        // The order comes from ViewUtils; workouts and sessions may add several cells, and
        // activities may add none.
        ViewUtils.getHomeViewsOrderingList().forEach { type ->
            when (type) {
                HomeViewType.LIVE_SESSION -> cells.addAll(makeSessionCells(showsPattern))
                HomeViewType.WORKOUT -> cells.addAll(makeWorkoutCells(week, workoutAggregate, showsPattern))
                HomeViewType.NUTRITION -> cells.add(makeNutritionCell(week, showsPattern))
                HomeViewType.WATER -> cells.add(makeWaterCell(week, showsPattern))
                HomeViewType.ACTIVITY -> makeActivitiesCell(showsPattern)?.let { cells.add(it) }
            }
        }
        // Dots are published before the cells.
        dotsListLiveData.value = makeDots(week, workoutAggregate)
        homeMediator.value = Resource(cells)
    }

    //region Workouts
    private fun progressOf(workout: Workout, aggregate: WorkoutAggregateWrap?): Double {
        // Keys are "dailyId:workoutId" first, then "yyyyMMdd:workoutId"; no entry under either key
        // gives 0.
        val progress = aggregate?.map?.get("$dayId:${workout.id}") ?: aggregate?.map?.get("$selectedDate:${workout.id}")
            ?: return 0.0
        val total = progress.exerciseCount?.toDouble() ?: 0.0
        // Percent of exercises done, e.g. 3 of 4 gives 75.0; a zero or missing exerciseCount gives
        // 0 instead of dividing.
        return if (total == 0.0) 0.0 else (progress.completed?.toDouble() ?: 0.0) / total * 100
    }

    private fun modelOf(workout: Workout, aggregate: WorkoutAggregateWrap?): WorkoutModel {
        // The alternate name wins whenever it is non-empty.
        val title = if (workout.altNameLocalized.isNullOrEmpty()) workout.nameLocalized else workout.altNameLocalized
        return WorkoutModel(title, workout, progressOf(workout, aggregate))
    }

    private fun makeWorkoutCells(week: WeekWrap, aggregate: WorkoutAggregateWrap?, showsPattern: Boolean): List<Cell> {
        val workoutConfig = TrainerRepository.getTrainer()?.trainer?.workoutConfig
        val buttonType = WoMainButtonType.from(workoutConfig?.mainWoBtn)
        val workouts = week.getDay(dayIndex)?.workout.orEmpty()
        // Workouts with isAlternateTo set appear under their primary, not as cells of their own.
        val primaries = workouts.filter { it.isAlternateTo == null }
        // With no primary workout the day gets one placeholder cell of type NO_WORKOUT.
        if (primaries.isEmpty()) {
            val placeholder = Workout().apply { type = HomeDataUtils.WorkoutTypes.NO_WORKOUT.value }
            val cell = WorkoutCell(WorkoutModel(app.getString(R.string.workout), placeholder), showsHomeCardPattern = showsPattern)
            // A day past the assigned schedule is not assigned yet, and may offer a program pick.
            val planWrap = PlanRepository.getActivePlan()
            val assignedTill = UserRepository.getCurrentUser()?.user?.assigned_till
            // yyyyMMdd strings compare in calendar order, so a later dayDate sorts after
            // assigned_till.
            if (!assignedTill.isNullOrEmpty() && dayDate > assignedTill) {
                placeholder.type = HomeDataUtils.WorkoutTypes.NOT_ASSIGNED.value
                cell.showRedirection = redirectionFor(planWrap)
                if (cell.showRedirection == WO_REDIRECTION.PROGRAM_FUTURE || cell.showRedirection == WO_REDIRECTION.WORKOUT_FUTURE) {
                    // For the future variants, the number of days between the next schedule's
                    // start and this day.
                    cell.daysUntilStart = planWrap?.getActiveMaster()?.second?.let {
                        DateHelper.getDaysDifference(it.startDate, dayDate, "yyyyMMdd")
                    }
                }
            }
            return listOf(cell)
        }
        return primaries.map { primary ->
            val alternatives = workouts.filter { it.isAlternateTo != null && it.isAlternateTo == primary.id }
                .map { modelOf(it, aggregate) }
            WorkoutCell(
                modelOf(primary, aggregate),
                alternatives.takeIf { it.isNotEmpty() },
                workoutConfig?.viewMoreType,
                showsPattern,
                woMainButtonType = buttonType
            )
        }
    }

    /**
     * Which browse card an unassigned day offers: programs when the trainer lets clients pick a
     * schedule, workouts when they pick single workouts; the future variants when the next
     * schedule is already known and starts after this day.
     */
    private fun redirectionFor(planWrap: PlanWrap?): WO_REDIRECTION? {
        // With no trainer, no browse card is offered.
        val trainer = TrainerRepository.getTrainer() ?: return null
        val nextStart = planWrap?.getActiveMaster()?.second?.startDate
        // The dates are compared as yyyyMMdd strings; the future variant needs the trainer
        // setting, a known next start, and that start after this day.
        val future = trainer.showsNextScheduleInfo() && !nextStart.isNullOrEmpty() && nextStart > dayDate
        return when {
            // The program card is checked before the workout card, so it wins when both apply.
            planWrap?.homeScheduleCardEnabled(dayDate) == true -> if (future) WO_REDIRECTION.PROGRAM_FUTURE else WO_REDIRECTION.PROGRAM
            trainer.showHomeWorkoutCard() -> if (future) WO_REDIRECTION.WORKOUT_FUTURE else WO_REDIRECTION.WORKOUT
            else -> null
        }
    }

    /**
     * One dot per plan day up to the end of this page's week; only this week's seven days carry
     * a computed state.
     */
    private fun makeDots(week: WeekWrap, aggregate: WorkoutAggregateWrap?): List<Int> {
        // Plan day of the week's first day, e.g. planDayIndex 16 and dayIndex 2 give 14, so the
        // list gets 21 entries.
        val weekStart = planDayIndex - dayIndex
        // Days before this week keep the default NO_WORKOUT.
        val dots = MutableList(weekStart + 7) { CalendarDayColors.NO_WORKOUT.ordinal }
        val today = DateHelper.getCurrentDate("yyyyMMdd")
        // Without a plan start date, every dot stays NO_WORKOUT.
        val startDate = PlanRepository.getActivePlan()?.plan?.startDate ?: return dots
        for (i in 0 until 7) {
            val day = week.getDay(i)
            val workouts = day?.workout.orEmpty().filter { it.isAlternateTo == null }
            val date = DateHelper.parseDate(DateHelper.addDays(startDate, weekStart + i), "yyyyMMdd") ?: ""
            dots[weekStart + i] = when {
                workouts.isEmpty() -> CalendarDayColors.NO_WORKOUT.ordinal
                // A day whose workouts are all rest is a rest day.
                workouts.all { it.type == HomeDataUtils.WorkoutTypes.REST.value } -> CalendarDayColors.REST_DAY.ordinal
                else -> {
                    // Rest workouts are left out of the progress check; at least one non-rest
                    // workout remains here.
                    val progress = workouts.filter { it.type != HomeDataUtils.WorkoutTypes.REST.value }.map {
                        aggregate?.map?.get("${day?.dailyId}:${it.id}") ?: aggregate?.map?.get("$date:${it.id}")
                    }
                    when {
                        // A missing entry maps to null, so COMPLETED needs a complete entry for
                        // every non-rest workout.
                        progress.all { it?.is_complete == true } -> CalendarDayColors.COMPLETED.ordinal
                        // Any started or complete workout makes the day partial.
                        progress.any { (it?.completed ?: 0) > 0 || it?.is_complete == true } -> CalendarDayColors.PARTIAL.ordinal
                        // Nothing started: a future day is not started yet, while today or a past
                        // day is not completed.
                        date > today -> CalendarDayColors.NOT_STARTED.ordinal
                        else -> CalendarDayColors.NOT_COMPLETED.ordinal
                    }
                }
            }
        }
        return dots
    }
    //endregion

    //region Nutrition and water
    private fun makeNutritionCell(week: WeekWrap, showsPattern: Boolean): NutritionCell {
        // Nutrition progress for the day is keyed by dayDate.
        val progress = dataOf<NutritionAggregateWrap>(ReferenceIdType.NUTRITION_PROGRESS_REFERENCE)?.map?.get(dayDate)
        val title = app.keyToString("nutrition", R.string.nutrition)
        val meals = week.getMeals(dayIndex)
        // An assigned meal plan always wins over BMR macros.
        if (meals != null) {
            return NutritionCell(NutritionModel(title, meals, progress), width = width, showsHomeCardPattern = showsPattern)
        }
        val trainer = TrainerRepository.getTrainer()
        val user = UserRepository.getCurrentUser()
        // Without a meal plan: BMR macros give the target; a client who has not finished
        // onboarding is asked to, so that the target can be calculated.
        val calcTarget = trainer?.trainer?.features?.macros == true && trainer?.trainer?.bmr != null &&
                user?.isOnboardingComplete() != true
        val bmr = bmrMacros
        // BMR macros become the target only when they loaded and the client is not being asked to
        // finish onboarding.
        if (bmr != null && !calcTarget) {
            return NutritionCell(NutritionModel(title, Meals(macros = bmr), progress), width = width, showsHomeCardPattern = showsPattern)
        }
        // The explore view shows only when the calculate-target view is not shown and exploring is
        // enabled and not locked.
        val explore = !calcTarget && user?.isExploreNutritionEnabled() == true && user.isExploreLocked() != true
        return NutritionCell(
            NutritionModel(title, null, progress), width = width, showsHomeCardPattern = showsPattern,
            showCalcTargetView = calcTarget, showExploreNutritionView = explore
        )
    }

    private fun makeWaterCell(week: WeekWrap, showsPattern: Boolean): WaterCell {
        // Consumed water is 0 when the aggregate has no entry for the day.
        val consumed = dataOf<WaterAggregateWrap>(ReferenceIdType.WATER_AGGREGATE_REFFERENCE)?.waterAggregate?.get(dayDate)?.total ?: 0.0
        val required = week.week.water?.required ?: false
        var goal = week.week.water?.value?.toDouble() ?: 0.0
        // When the week does not require water, a numeric default volume on the user replaces the
        // goal; otherwise the week value, or 0, is kept.
        if (!required) {
            (UserRepository.getCurrentUser()?.user?.defaults?.get("defaultWater")?.get("volume") as? Number)?.let {
                goal = it.toDouble()
            }
        }
        return WaterCell(
            WaterModel(app.keyToString("waterIntake", R.string.waterIntake), consumed, goal, required),
            width, showsPattern
        )
    }
    //endregion

    //region Live sessions
    private fun makeSessionCells(showsPattern: Boolean): List<Cell> {
        // No bookings source, a failed load, or data that is not a list of bookings gives no
        // session cells.
        val bookings = dataOf<List<BookingWrap>>(ReferenceIdType.LIVE_SESSION_BOOKING_REFERENCE) ?: return emptyList()
        // An empty dayDate also gives no session cells.
        val date = DateHelper.getDate(dayDate.ifEmpty { return emptyList() }, "yyyyMMdd")
        val now = Date()
        // Keeps booked sessions on this day that have not ended, sorted by start; position is the
        // index after sorting.
        return bookings.filter { wrap ->
            val time = wrap.booking.time?.toDate() ?: return@filter false
            // A session stays listed until its duration plus the end buffer has passed, e.g. a
            // 45-minute session with the 10-minute default buffer stays listed for 55 minutes
            // after it starts.
            val end = Calendar.getInstance().apply {
                this.time = time
                add(Calendar.MINUTE, (wrap.booking.duration ?: 0) + (com.seltafen.repository.core.ConfigRepository.getAppConfig()?.getVideoInfo()?.end_buffer ?: 10))
            }.time
            wrap.booking.status == BookingStatus.BOOKED.value && DateHelper.isDateSame(date, time) && end.after(now)
        }.sortedBy { it.booking.time?.seconds }.mapIndexed { position, wrap ->
            SessionHomeCell(
                wrap.id, wrap.booking.time ?: Timestamp.now(), wrap.booking.duration ?: 0,
                false, position, width, showsPattern
            )
        }
    }
    //endregion

    //region Activities
    private fun connectedTracker(): FitnessTracker? = when {
        // Fitbit is checked first, so it wins when both trackers are enabled and connected.
        appPreference.isFitbitEnabled() && FitBitApiManager.isAuthorized() -> FitnessTracker.FITBIT
        appPreference.isGoogleFitEnabled() && GoogleFitApi.checkGoogleFitStatus(app) -> FitnessTracker.GOOGLE_FIT
        else -> null
    }

    /**
     * Shown when the trainer tracks activity. Without a connected tracker the card invites the
     * client to connect one; with one, it starts from the stored values of the day.
     */
    private fun makeActivitiesCell(showsPattern: Boolean): ActivitiesCell? {
        val features = TrainerRepository.getTrainer()?.trainer?.features
        // The card is hidden unless activity_tracking or google_fit is true.
        if (features?.activity_tracking != true && features?.google_fit != true) return null
        val tracker = connectedTracker()
        // With no connected tracker the tile list is empty and the card offers to connect one.
        val activities = if (tracker == null) mutableListOf() else {
            // Reads the aggregate's current cached value without observing it; if it is not loaded
            // or failed, a day without values is used, and each tile shows 0.0.
            val stored = (AggregateRepository.observeActivity().value?.takeIf { it.isSuccessful() }?.data()
                    as? ActivityAggregateWrap)?.map?.get(dayDate)
            activityModels(stored ?: DayActivity(date = dayDate))
        }
        return ActivitiesCell(
            activities, dayDate, tracker,
            app.keyToString("connectCardDescription", R.string.connectCardDescription), showsPattern
        )
    }

    private fun activityModels(activity: DayActivity): MutableList<ActivityModel> {
        // Uses the target whose key's second "_"-separated part equals planDayIndex, e.g. a key
        // "prefix_16" matches plan day 16.
        val target = (AggregateRepository.observeActivityTargets().value?.takeIf { it.isSuccessful() }?.data()
                as? ActivityTargetWrap)?.map?.entries?.firstOrNull {
            it.key.split("_").getOrNull(1)?.toIntOrNull() == planDayIndex
        }?.value
        return ViewUtils.getActivityViewsOrderingList().map { type ->
            val (value, goal) = when (type) {
                ActivityViewType.STEPS -> Pair(activity.steps?.toDouble(), target?.steps?.toDouble())
                ActivityViewType.ENERGY_BURNED -> Pair(activity.energy?.toDouble(), target?.energy?.toDouble())
                ActivityViewType.DISTANCE_TRAVELLED -> Pair(activity.distance_travelled, target?.distance)
                ActivityViewType.FLIGHTS_CLIMBED -> Pair(activity.flights?.toDouble(), target?.flights?.toDouble())
                ActivityViewType.MOVE_MINUTES -> Pair(activity.move_minutes?.toDouble(), target?.move_min?.toDouble())
            }
            // A missing value shows as "0.0"; a missing or non-positive goal shows as an empty
            // string.
            ActivityModel(type, type.displayString, (value ?: 0.0).toString(), goal?.takeIf { it > 0 }?.toString() ?: "")
        }.toMutableList()
    }

    /**
     * Stores the day's tracker values (creating the day document when the aggregate has none)
     * and hands the refreshed tiles to the card.
     */
    private fun onTrackerData(activity: DayActivity, tracker: FitnessTracker) {
        mLastTrackerRefreshTime = Calendar.getInstance()
        // A new wrap is built on each sync, and only the five tile fields are copied into it.
        val wrap = DayActivityWrap.make(dayDate, tracker)
        wrap.dayActivity.steps = activity.steps
        wrap.dayActivity.energy = activity.energy
        wrap.dayActivity.distance_travelled = activity.distance_travelled
        wrap.dayActivity.flights = activity.flights
        wrap.dayActivity.move_minutes = activity.move_minutes
        val stored = (AggregateRepository.observeActivity().value?.data() as? ActivityAggregateWrap)?.map?.get(dayDate)
        // Adds the day document when the cached aggregate has no entry for the day, and otherwise
        // updates it.
        if (stored == null) DayActivityRepository.addDayActivity(wrap) else DayActivityRepository.updateDayActivity(wrap)
        // postValue lets this run from coroutine or task-listener threads.
        mActivityData.postValue(Event(activityModels(wrap.dayActivity)))
    }

    /**
     * Returns silently when there is no Fitbit info or the cell date cannot be reformatted to
     * yyyy-MM-dd.
     */
    fun getFitBitHomeData(cell: ActivitiesCell) {
        val info = UserRepository.getCurrentUser()?.user?.fitBitInfo ?: return
        val date = DateHelper.formatDate("yyyyMMdd", "yyyy-MM-dd", cell.date) ?: return
        launch {
            // Runs in the view model's scope; any result other than a Result.Success with a
            // summary is dropped.
            val result = FitBitApiManager.getUserActivitiesData("Bearer ${info.accessToken}", info.userId, date)
            val summary = (result as? Result.Success)?.body?.summary ?: return@launch
            // Move minutes are fairly plus very active minutes, with missing parts as 0, e.g. 12 +
            // 20 = 32.
            onTrackerData(
                DayActivity(
                    date = cell.date,
                    steps = summary.steps,
                    energy = summary.caloriesOut,
                    flights = summary.floors,
                    move_minutes = (summary.fairlyActiveMinutes ?: 0) + (summary.veryActiveMinutes ?: 0),
                    // Fitbit reports kilometres under "total"; the tiles take metres.
                    distance_travelled = summary.distances?.firstOrNull { it.activity == "total" }?.distance?.times(1000)
                ), FitnessTracker.FITBIT
            )
        }
    }

    fun syncGoogleFitData(cell: ActivitiesCell) {
        // The window runs from local midnight of the cell's day to one second before the next
        // midnight.
        val start = Calendar.getInstance().apply { time = DateHelper.getDate(cell.date, "yyyyMMdd") }
        DateHelper.setToMidnight(start)
        val end = (start.clone() as Calendar).apply { add(Calendar.DATE, 1); add(Calendar.SECOND, -1) }
        // Nothing happens when getHomeData returns null, and only a successful response is
        // handled.
        GoogleFitApi.getHomeData(start, end, app)?.addOnSuccessListener { response ->
            val activity = DayActivity(date = cell.date)
            // Points of every bucket are summed per data type; types absent from the response stay
            // null.
            response.buckets.flatMap { it.dataSets }.forEach { dataSet ->
                val points = dataSet.dataPoints
                when (dataSet.dataType) {
                    DataType.AGGREGATE_STEP_COUNT_DELTA ->
                        activity.steps = points.sumOf { it.getValue(Field.FIELD_STEPS).asInt() }
                    // Calories are summed as doubles and then truncated to an Int.
                    DataType.AGGREGATE_CALORIES_EXPENDED ->
                        activity.energy = points.sumOf { it.getValue(Field.FIELD_CALORIES).asFloat().toDouble() }.toInt()
                    DataType.AGGREGATE_DISTANCE_DELTA ->
                        activity.distance_travelled = points.sumOf { it.getValue(Field.FIELD_DISTANCE).asFloat().toDouble() }
                    DataType.AGGREGATE_MOVE_MINUTES ->
                        activity.move_minutes = points.sumOf { it.getValue(Field.FIELD_DURATION).asInt() }
                }
            }
            onTrackerData(activity, FitnessTracker.GOOGLE_FIT)
        }
    }

    fun updateProfileWearables(tracker: FitnessTracker) {
        // The tracker goes into either the connected list or the disconnected list, depending on
        // its current status.
        val isConnected = if (tracker == FitnessTracker.FITBIT) FitBitApiManager.isAuthorized()
        else GoogleFitApi.checkGoogleFitStatus(app)
        val connected = if (isConnected) listOf(tracker.value) else emptyList()
        val disconnected = if (isConnected) emptyList() else listOf(tracker.value)
        UserRepository.updateProfileWearables(connected, disconnected)
    }
    //endregion
}
