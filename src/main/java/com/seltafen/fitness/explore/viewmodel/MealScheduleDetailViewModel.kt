/*
 * Loads one meal schedule's details for an explore item, turns them into a list of display cells,
 * and books that schedule for the signed-in user. setExploreCell starts the flow: it reposts
 * cached cells or gets a Firebase ID token and calls the explore repository. A successful response
 * is stored in mExploreSchedule, and createCells rebuilds mCellList and posts it. The user
 * observer set up in init rebuilds the same cells whenever the current user loads successfully.
 * Booking goes through enqueueScheduleProgram and the picked week and day, and every result
 * reaches the view as a one-shot Event on LiveData.
 */
package com.seltafen.fitness.explore.viewmodel

import android.app.Application
import android.text.Spannable
import android.text.SpannableString
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.DetailDescriptionCell
import com.seltafen.fitness.explore.cell.DetailImageBannerCell
import com.seltafen.fitness.explore.cell.DetailImageMetaCell
import com.seltafen.fitness.explore.cell.DetailTitleCell
import com.seltafen.fitness.explore.cell.ExploreItemCell
import com.seltafen.fitness.explore.cell.ScheduleDetailHeaderCell
import com.seltafen.fitness.explore.cell.ScheduleMealInfoCell
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.profile.utils.DurationType
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.extension.toCommaReadableValue
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.utils.ExploreUtil
import com.seltafen.repository.api.repository.HomeExploreRepository
import com.seltafen.repository.api.repository.ScheduleRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.UserStateType
import com.seltafen.repository.model.explorehome.ExploreMealSchedule
import com.seltafen.repository.model.explorehome.ExploreMealScheduleResponse
import com.seltafen.repository.model.explorehome.ExploreScheduleMealData
import com.seltafen.repository.model.explorehome.ExploreScheduleProgramRequest
import com.seltafen.repository.model.explorehome.ExploreScheduleProgramResponse
import com.seltafen.repository.model.explorehome.descLocalized
import com.seltafen.repository.model.explorehome.getWeekdayAlignValue
import com.seltafen.repository.model.explorehome.titleLocalized
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import retrofit2.Response
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

class MealScheduleDetailViewModel(
    val app: Application,
    val appPreference: AppPreference,
    val exploreRepository: HomeExploreRepository,
    val scheduleRepository: ScheduleRepository
) : BaseScopeViewModel(app) {

    /**
     * Set only after a successful detail fetch; the user observer and createMealCell both read it,
     * so it must be assigned before cells are built.
     */
    var mExploreSchedule: ExploreMealSchedule? = null
    var mExploreCell: ExploreItemCell? = null
    var isReschedule: Boolean = false

    /**
     * Posted true before each network call and false on both success and failure, so the view can
     * show a spinner per request.
     */
    val loader = MutableLiveData<Event<Boolean>>()

    private val _scheduleDetailResponse: MutableLiveData<Event<DataState<ExploreMealScheduleResponse>>> by lazy(MealScheduleDetailResponseLiveDataInitializer)
    /**
     * Exposes the same mutable instance as the private backing field, so observers see every value
     * it posts.
     */
    val mScheduleDetailResponseLive by lazy {
        _scheduleDetailResponse
    }


    private val _scheduleMealResponse: MutableLiveData<Event<DataState<ExploreScheduleProgramResponse>>> by lazy(MealScheduleMealResponseLiveDataInitializer)
    val mScheduleMealResponseLive by lazy {
        _scheduleMealResponse
    }


    private val _scheduleAutoTrialProgramResponse: MutableLiveData<Event<Boolean>> by lazy(MealScheduleAutoTrialResponseLiveDataInitializer)
    val mScheduleAutoTrialProgramResponse by lazy {
        _scheduleAutoTrialProgramResponse
    }

    /**
     * Shared cell list that createCells clears and refills in place and that
     * enqueueScheduleDetails reuses as a cache; each posted Event wraps this same list object, so
     * a later rebuild changes the list an observer already holds.
     */
    var mCellList: MutableList<Cell> = mutableListOf()
    val mCellListLive = MutableLiveData<Event<List<Cell>>>()


    private val _userProfileLive: MediatorLiveData<Event<Boolean>> by lazy(MealScheduleUserProfileLiveDataInitializer)
    val mUserProfileLive: LiveData<Event<Boolean>> by lazy { _userProfileLive }


    val mDialogDatePickerLive = MutableLiveData<Event<Boolean>>()
    val mDialogWeekdayPickerLive = MutableLiveData<Event<Boolean>>()
    var mPickedDate = ""
    /**
     * Together with mPickedDay this becomes a day offset in scheduleProgram, e.g. week 2 day 3
     * gives (2-1)*7 + (3-1) = 9.
     */
    var mPickedWeek = 1
    var mPickedDay = 1

    init {
        // Starts observing the current user as soon as the view model exists, before any schedule
        // has loaded.
        getUserDetail()
    }

    private fun getUserDetail() {
        // The source is removed before it is added again, because MediatorLiveData rejects adding
        // the same source with a different observer lambda.
        _userProfileLive.removeSource(UserRepository.getCurrent())
        _userProfileLive.addSource(UserRepository.getCurrent()) {
            // Null or unsuccessful user results are ignored, so no Event is posted for them.
            if (it != null && it.isSuccessful) {
                // If the schedule has not arrived yet there is nothing to rebuild, and only the
                // profile signal is sent.
                mExploreSchedule?.let {
                    createCells(it)
                }
                _userProfileLive.postValue(Event(true))
            }
        }
    }

    fun setExploreCell(cell: ExploreItemCell){
        mExploreCell = cell
        enqueueScheduleDetails(cell.exploreId)
    }


    private fun enqueueScheduleDetails(id: String) {
        // Cells already built are reposted without a network call.
        if (mCellList.isNotEmpty()) {
            mCellListLive.postValue(Event(mCellList))
        } else {
            // The token is read without forcing a refresh; with no signed-in user or a null token
            // nothing is fetched and the loader is never shown.
            FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.addOnSuccessListener { result ->
                result.token?.let {
                    getScheduleDetails(id, it)
                }
            }
        }
    }

    private fun getScheduleDetails(id: String, token: String) {
        launch {
            loader.postValue(Event(true))
            // Falls back to LEAD when there is no current user, and both explore query values
            // become null in that case.
            val userType =
                UserRepository.getCurrentUser()?.userType() ?: UserStateType.LEAD
            val (exploreFetchMode, durationMonth) =
                UserRepository.getCurrentUser()?.getExploreApiQueries() ?: Pair(null, null)
            when (val result = exploreRepository.getMealScheduleDetails(token,appPreference.getTrainerId(), id, userType.value,exploreFetchMode,durationMonth,)
                .afterEnqueue()) {
                is Result.Success -> {
                    loader.postValue(Event(false))

                    // A successful response with a null body posts nothing and leaves the screen
                    // without cells.
                    result.body?.let { body ->
                        body.mealProgram.data.values.forEach {
                            it.values.forEach {
                                it.main?.apply {
                                    updateThumbnail()
                                }

                            }
                        }
                        // Stored before createCells because createMealCell reads the weekday
                        // alignment from this field.
                        mExploreSchedule = body.mealProgram


                        createCells(body.mealProgram)


                        _scheduleDetailResponse.postValue(Event(DataState.Success(body)))

                    }
                }
                is Result.Failure -> {
                    loader.postValue(Event(false))
                    _scheduleDetailResponse.postValue(Event(result.toFailureDataState()))
                }
            }
        }
    }



    private fun createCells(data:ExploreMealSchedule){
        // Cells are added in a fixed order: banner, title, duration, calories, description, then a
        // header and meal cells for each week; every optional piece is skipped when its field is
        // null.
        mCellList.clear()
        data.thumbnail?.let {
            mCellList.add(
                DetailImageBannerCell(
                    it
                )
            )
        }




        data.titleLocalized()?.let {
            mCellList.add(
                DetailTitleCell(
                    it
                )
            )
        }

        data.duration?.let {
            // The initializer still reads the outer schedule's durationType; from here on inside
            // this block, data names the spannable text.
            val data = SpannableString(
                getDurationString(
                    it,
                    data.durationType ?: ""
                )
            )
            ResourcesCompat.getFont(ExploreUtil.app, R.font.montserratsemibold)?.let { font ->
                val typefaceSpan = CustomTypefaceSpan("", font)
                // Only the text before the first space gets the semibold font, e.g. "12 weeks"
                // styles "12"; with no space the range is 0 to 0 and nothing is styled.
                data.setSpan(
                    typefaceSpan,
                    0,
                    if (data.indexOf(" ") != -1) data.indexOf(" ") else 0,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }

            mCellList.add(
                DetailImageMetaCell(
                    R.drawable.ic_calendar_dark,
                    data,
                    ExploreEntryType.MEAL_PLANS.value
                )
            )

        }

        // Both bounds are rounded; when they are equal only one value is shown, e.g. 1500 and 1500
        // show just 1500, while 1200 and 1800 show 1200-1800.
        val min = data.min_ml_calories?.roundToInt()
        val max = data.max_ml_calories?.roundToInt()

        if (min != null || max != null) {
            var calories = ""
            calories += min?.toCommaReadableValue() ?: ""
            //hide min = max
            if (min != max) {
                calories += "${if (calories.isEmpty()) "" else "-"}${max?.toCommaReadableValue() ?: ""}"
            }
            val perDay = "${app.resources.getString(R.string.calories)} / ${app.resources.getString(R.string.day)}"

            mCellList.add(
                DetailImageMetaCell(
                    R.drawable.ic_nutrition_meal, SpannableString("$calories $perDay").apply {
                        ResourcesCompat.getFont(ExploreUtil.app, R.font.montserratsemibold)?.let { font ->
                            val typefaceSpan = CustomTypefaceSpan("", font)
                            // The semibold span covers only the calorie figures, whose length is
                            // calories.length, and leaves the "calories / day" label plain.
                            this.setSpan(
                                typefaceSpan,
                                0,
                                calories.length,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }
                    }, ExploreEntryType.MEAL_PLANS.value
                )
            )
        }
        data.descLocalized()?.let {
            mCellList.add(
                DetailDescriptionCell(
                    it
                )
            )
        }

        // Keys such as "w3" become 3 and unparsable keys become 0; sorting makes the headers come
        // out in week order.
        val listOfWeeks = data.data.keys.map {
            val number = it.replace("w", "").toIntOrNull()
            number ?: 0
        }.sorted()
        // Holds the weeks already covered by a merged header so they are not listed again.
        var set = mutableSetOf<Int>()

        listOfWeeks.forEach {number->
            if (!set.contains(number)){//createCell
                // With combining on, runs of identical consecutive weeks share one header such as
                // "Week 2 - 4", and only the first week's meals are listed under it.
                if (TrainerRepository.getTrainer()?.isScheduleWeekCombineEnabled()==true){
                    val localSet = mutableSetOf<Int>()
                    verifyNextWeek(data, number,localSet)
                    set.addAll(localSet)
                    if (localSet.size==1){
                      mCellList.add(ScheduleDetailHeaderCell("${app.getString(R.string.weekTitle)} $number"))
                    }else{
                        // mutableSetOf keeps insertion order, and verifyNextWeek adds weeks in
                        // ascending order, so the first and last entries are the range bounds.
                        val firstWeek = localSet.firstOrNull()
                        val varifidLastWeek = localSet.lastOrNull()

                        mCellList.add(ScheduleDetailHeaderCell("${app.getString(R.string.weekTitle)} $firstWeek - $varifidLastWeek"))
                    }
                }else{
                    mCellList.add(ScheduleDetailHeaderCell("${app.getString(R.string.weekTitle)} $number"))

                }
                // The meal cells always come from the first week of a merged run.
                createMealCell(data.data["w$number"],number)
            }
        }
        mCellListLive.postValue(Event(mCellList))
    }

//recursion for scenario{week2== week3== week4}
   private fun verifyNextWeek(data: ExploreMealSchedule, week: Int, weekList: MutableSet<Int>):Set<Int>{
       // Adds the week, then adds the next week and recurses only when the next week exists, has
       // the same day keys and every day's meal data is equal; e.g. identical w2, w3 and w4 with a
       // different w5 give {2, 3, 4}. The caller reads the mutable set, not the return value.
       weekList.add(week)
        if(data.data["w${week + 1}"]!=null){
           val currentWeek=   data.data["w${week}"]
           val nextWeek=   data.data["w${week+1}"]
           // The keys are sorted before comparing so map order cannot make equal weeks look
           // different.
           val currentWeekKeys = currentWeek?.keys?.sorted()
           val nextWeekKeys = nextWeek?.keys?.sorted()
           if(currentWeekKeys==nextWeekKeys){
               // Stops at the first day whose meal data is not equal, leaving the next week out of
               // the run.
               currentWeek?.keys?.sorted()?.forEach {day ->
                   if(currentWeek[day]!=nextWeek?.get(day)){
                       return weekList
                   }
               }
               weekList.add(week+1)
               verifyNextWeek(data,week+1,weekList)
           }
       }
       return weekList
    }

    private fun createMealCell(weekList: Map<String, ExploreScheduleMealData>?, weekNo: Int) {
        // Null when the schedule has no weekday alignment, in which case tags read "Day N".
        val weekDayAlignValue = mExploreSchedule?.getWeekdayAlignValue()
        val isDayTagEnabled = TrainerRepository.getTrainer()?.isScheduleDayTagEnabled() == true
        val isDayContinuous = TrainerRepository.getTrainer()?.isScheduleDayTagContinuous() == true


        // Keys such as "d3" become 3 and unparsable keys become 0; the list is empty when the week
        // map is null.
        val listOfDays = weekList?.keys?.map {
            val number = it.replace("d", "").toIntOrNull()
            number ?: 0
        }?.sorted() ?: listOf()


        listOfDays.forEach {
            // Continuous numbering counts across weeks, e.g. week 2 day 3 becomes day 10;
            // otherwise it restarts at each week.
            val day = if (isDayContinuous) ((weekNo - 1) * 7) + it else it

            // Tags are empty when the trainer disables them, and with an alignment value they show
            // a weekday name instead of a day number.
            val dayTag =   if (isDayTagEnabled) {
                if (weekDayAlignValue == null) "${app.getString(R.string.dayTitle)} $day" else getWeekdayAlignedDayString(
                    weekNo, it, weekDayAlignValue
                )
            } else ""

            weekList?.get("d$it")?.let { rest ->
                rest.main?.apply {
                    // Days whose main meal is the rest type, and days without a main meal, produce
                    // no cell.
                    if (this.id != HomeDataUtils.WorkoutTypes.REST.value){
                     mCellList.add(
                         ScheduleMealInfoCell(
                             dayTag,
                             this.title,
                             ExploreUtil.getSubTitleTextMeal(this),
                             this.thumbnail,
                             UserRepository.getCurrentUser()?.isExploreLocked() == true,
                             rest,
                             weekNo
                         )
                     )
                    }
                }
            }
        }
    }

    private fun getWeekdayAlignedDayString(weekNo: Int, dayKey: Int, alignedDay: Int): String {
        val calendar = Calendar.getInstance()
        // The calendar is first moved to the locale's first day of the week so the following
        // DAY_OF_WEEK set stays within that week.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)

        // day keys start at 1 and are shifted by the aligned weekday
        calendar.set(
            Calendar.DAY_OF_WEEK,
            ((dayKey.minus(1)).plus(alignedDay))
        )
        // "EEEE" is the full weekday name pattern, e.g. day key 3 with alignment 2 sets
        // DAY_OF_WEEK to 4, which Calendar defines as Wednesday.
        return DateHelper.parseDate(calendar.time, "EEEE") ?: ""
    }

    /**
     * duration counts days, and integer division turns it into weeks or months, e.g. 30 days with
     * the week type gives 4; unknown types give the raw number followed by the type text.
     */
    private fun getDurationString(duration: Int, durationType: String): String {
        return when (durationType) {
            DurationType.DAYS.value -> {
                app.resources.getQuantityString(
                    R.plurals.day_data_plurals, duration, duration.toString()
                )
            }
            DurationType.WEEK.value -> {
                app.resources.getQuantityString(
                    R.plurals.week_data_plurals, (duration / 7),((duration / 7).toString())
                )
            }
            DurationType.MONTH.value -> {
                app.resources.getQuantityString(
                    R.plurals.month_data_plurals, duration / 30, (duration / 30).toString()
                )
            }
            else -> {  duration.toString()+" "+durationType }
        }


    }



    fun openDatePicker(){
        // Only signals the view to show the date picker.
        mDialogDatePickerLive.postValue(Event(true))
    }

    fun openWeekdayDatePicker(){
        mDialogWeekdayPickerLive.postValue(Event(true))
    }
    /**
     * oid defaults to the current explore cell's id, or empty when no cell has been set.
     */
    fun enqueueScheduleProgram(oid:String=mExploreCell?.exploreId?:"",startDate:String,isAutoTrialSchedule:Boolean=false) {
        FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.addOnSuccessListener { result ->
            result.token?.let {
                // As with the detail fetch, a missing user or token means no request is sent.
                scheduleProgram(it,oid,startDate,isAutoTrialSchedule)
            }
        }
    }

    private fun scheduleProgram(token: String, oid:String,startDate: String, isAutoTrialSchedule: Boolean = false) {
        viewModelScope.launch {
            loader.postValue(Event(true))
            // The request also carries today's Calendar day of week and, unless this is an auto
            // trial, the day offset built from mPickedWeek and mPickedDay.
            val deferred = scheduleRepository.scheduleProgram(token, ExploreScheduleProgramRequest(
                appPreference.getTrainerId(),
                oid,
                startDate,
                ExploreEntryType.MEAL_SCHEDULE.value,
                Calendar.getInstance(Locale.getDefault()).get(Calendar.DAY_OF_WEEK),isAutoTrialSchedule,
                if (isAutoTrialSchedule) null else ((mPickedWeek - 1) * 7) + (mPickedDay - 1),
            ))

            // For auto trials both success and failure post true, so observers learn only that the
            // call finished; a success with a null body posts nothing.
            when (val result = deferred.afterEnqueue()) {
                is Result.Success -> {
                    loader.postValue(Event(false))
                    result.body?.let {
                        if (isAutoTrialSchedule) {
                            _scheduleAutoTrialProgramResponse.postValue(Event(true))
                        } else {
                            _scheduleMealResponse.postValue(Event(DataState.Success(it)))
                        }
                    }
                }
                is Result.Failure -> {
                    loader.postValue(Event(false))
                    if (isAutoTrialSchedule) {
                        _scheduleAutoTrialProgramResponse.postValue(Event(true))
                    } else {
                        _scheduleMealResponse.postValue(Event(result.toFailureDataState()))
                    }
                }
            }
        }
    }

    /**
     * Awaits the deferred Retrofit response through the base class's safeApiCall and returns its
     * Success or Failure result.
     */
    private suspend fun <T> Deferred<Response<T>>.afterEnqueue(): Result<T?> = safeApiCall(this)
}
