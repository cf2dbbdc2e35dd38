/*
 * Loads a meal plan's details for a schedule id, turns the response into a flat list of display
 * cells, and lets the user schedule that plan from a start date. Both network paths first ask
 * Firebase for the current user's ID token, then launch a coroutine that shows the loader, calls a
 * repository, converts the deferred Retrofit response through safeApiCall and posts the outcome
 * wrapped in Event and DataState. mCellList is shared state: it is rebuilt on each successful
 * detail load and reused as a cache, so later setExploreCell calls repost it without a request.
 * setExploreCell should run before enqueueScheduleMealPlan is called without an explicit oid.
 */
package com.seltafen.fitness.explore.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.DetailChipCell
import com.seltafen.fitness.explore.cell.DetailDescriptionCell
import com.seltafen.fitness.explore.cell.DetailImageBannerCell
import com.seltafen.fitness.explore.cell.DetailTitleCell
import com.seltafen.fitness.explore.cell.MealHeaderCell
import com.seltafen.fitness.nutrition.FoodItemCell
import com.seltafen.fitness.nutrition.NutritionInfoCell
import com.seltafen.fitness.nutrition.OrSeparatorCell
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.api.repository.HomeExploreRepository
import com.seltafen.repository.api.repository.ScheduleRepository
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.MealTypes
import com.seltafen.repository.data.UserStateType
import com.seltafen.repository.model.explorehome.ExploreMealFoodItem
import com.seltafen.repository.model.explorehome.ExploreMealGroup
import com.seltafen.repository.model.explorehome.ExploreMealPlanResponse
import com.seltafen.repository.model.explorehome.ExploreScheduleProgramRequest
import com.seltafen.repository.model.explorehome.ExploreScheduleProgramResponse
import com.seltafen.repository.model.explorehome.toExploreFood
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.toberemoved.TAGS
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import retrofit2.Response
import kotlin.math.roundToInt

class MealPlanDetailViewModel(
    val app: Application,
    val appPreference: AppPreference,
    val exploreRepository: HomeExploreRepository,
    val scheduleRepository: ScheduleRepository
) : BaseScopeViewModel(app) {

    /**
     * Set by setExploreCell and used as the default oid when scheduling; while it is still null,
     * that default becomes an empty string.
     */
    var mExploreScheduleId: String? = null
    var mIsPurchaseAllowed = false
    /**
     * Each request posts true before the call and false on either outcome, but nothing is posted
     * when no user or token is available.
     */
    val loader = MutableLiveData<Event<Boolean>>()

    private val _mealPlanDetailResponse: MutableLiveData<Event<DataState<ExploreMealPlanResponse>>> by lazy {
        MutableLiveData<Event<DataState<ExploreMealPlanResponse>>>()
    }
    /**
     * Hands out the same MutableLiveData instance as the private field, so observers of either one
     * see the same events.
     */
    val mMealPlanDetailResponseLive:
            MutableLiveData<Event<DataState<ExploreMealPlanResponse>>> by lazy {
        _mealPlanDetailResponse
    }

    private val _scheduleMealPlanResponse: MutableLiveData<Event<DataState<ExploreScheduleProgramResponse>>> by lazy {
        MutableLiveData<Event<DataState<ExploreScheduleProgramResponse>>>()
    }
    val mScheduleMealPlanResponseLive:
            MutableLiveData<Event<DataState<ExploreScheduleProgramResponse>>> by lazy {
        _scheduleMealPlanResponse
    }

    /**
     * Mutated in place and posted as the same instance, so a later rebuild clears the list that
     * observers already hold.
     */
    var mCellList = mutableListOf<Cell>()
    val mCellListLive = MutableLiveData<Event<List<Cell>>>()

    val mDialogDatePickerLive = MutableLiveData<Event<Boolean>>()
    var mPickedDate = ""

    fun setExploreCell(scheduleId: String, isPurchaseAllowed: Boolean) {
        mExploreScheduleId = scheduleId
        mIsPurchaseAllowed = isPurchaseAllowed
        enqueueMealPlanDetails(scheduleId)
    }

    private fun enqueueMealPlanDetails(id: String) {
        // A non-empty list means cells were already built, so they are reposted without fetching a
        // token or calling the API; if a load produced no cells, the next call fetches again.
        if (mCellList.isEmpty()) {
            FirebaseAuth.getInstance().currentUser?.getIdToken(false)
                ?.addOnSuccessListener { result ->
                    result.token?.let {
                        // With no signed-in user or a null token, no request starts and no event
                        // is posted.
                        getMealPlanDetails(id, it)
                    }
                }
        } else {
            mCellListLive.postValue(Event(mCellList))
        }
    }

    private fun getMealPlanDetails(id: String, token: String) {
        launch {
            loader.postValue(Event(true))
            // Falls back to LEAD when there is no current user.
            val userType = UserRepository.getCurrentUser()?.userType() ?: UserStateType.LEAD
            // With no current user, both the query and the limit passed to the API are null.
            val (exploreQuery, exploreLimit) =
                UserRepository.getCurrentUser()?.getExploreApiQueries() ?: Pair(null, null)
            val result = exploreRepository.getMealPlanDetails(
                token,
                appPreference.getTrainerId(), id,
                userType.value,
                exploreQuery,
                exploreLimit
            ).toResult()
            when (result) {
                is Result.Failure<*> -> {
                    loader.postValue(Event(false))
                    _mealPlanDetailResponse.postValue(Event(result.toFailureDataState()))
                }
                is Result.Success -> {
                    loader.postValue(Event(false))
                    // A success with a null body only hides the loader; no cells and no response
                    // event are posted.
                    result.body?.let {
                        // Cells are built and posted to mCellListLive before the response event,
                        // so list observers get their data first.
                        createCells(it)
                        _mealPlanDetailResponse.postValue(Event(DataState.Success(it)))
                    }
                }
            }
        }
    }

    private fun createCells(data: ExploreMealPlanResponse) {
        mCellList.clear()
        val mealPlan = data.mealplan

        // Cells are appended in a fixed order: banner, title, description, diet chip, macros, then
        // meal groups; null or empty fields add no cell.
        mealPlan.thumbnail?.takeIf { it.isNotEmpty() }?.let { mCellList.add(DetailImageBannerCell(it)) }
        mealPlan.title?.takeIf { it.isNotEmpty() }?.let { mCellList.add(DetailTitleCell(text = it)) }
        mealPlan.description?.takeIf { it.isNotEmpty() }?.let { mCellList.add(DetailDescriptionCell(text = it)) }
        mealPlan.diet_type?.takeIf { it.isNotEmpty() }?.let {
            val tagValue =
                TagsRepository.getTagWrap(TAGS.DIET_TYPES.value)?.valueOf(it) ?: it
            mCellList.add(DetailChipCell(listOf(tagValue), ExploreEntryType.MEAL_PLANS.value))
        }

        mealPlan.macros?.let {
            mCellList.add(NutritionInfoCell(macros = it, hideTitle = false))
        }

        // A MACROS plan adds only an unshaded header for each group, while a FOOD plan adds a
        // shaded header followed by the group's food cells; a group in a plan of any other type
        // adds no cells.
        mealPlan.groups?.forEach { group ->
            if (mealPlan.type == MealTypes.MACROS.value) {
                createGroupHeader(group, false)
            } else if (mealPlan.type == MealTypes.FOOD.value) {
                createGroupHeader(group, true)
                createFoodCell(group, group.food_items)
            }
        }


        mCellListLive.postValue(Event(mCellList))
    }

    private fun createGroupHeader(group: ExploreMealGroup, hasBackground: Boolean) {
        val category = TagsRepository.getTagWrap(TAGS.MEAL_CATEGORIES.value)?.valueOf(group.type)
        // The two patterns are the 24-hour and the 12-hour-with-marker forms of the group's time.
        val time = DateHelper.formatDate("HH:mm", "hh:mm a", group.iftime)
        val cal = group.calories
        val instructions = group.notes
        // Only the first header without background gets the divider
        val setDivider = !hasBackground && mCellList.find { it is MealHeaderCell } == null
        mCellList.add(
            MealHeaderCell(
                category,
                time,
                cal,
                instructions,
                hasBackground,
                setDivider
            )
        )
    }

    /**
     * Recursive: an item with non-empty alternatives gets no cell itself and is replaced by its
     * alternatives, built with fromAlternative set. Each leaf adds a food cell and then a
     * separator whose flag is true only inside an alternatives list and not after its last entry.
     * For example, alternatives [A, B, C] yield A, sep(true), B, sep(true), C, sep(false).
     * Top-level items always get sep(false). The index is counted within each list, so nesting
     * does not affect it.
     */
    private fun createFoodCell(
        group: ExploreMealGroup,
        foodItems: List<ExploreMealFoodItem>?,
        fromAlternative: Boolean = false
    ) {
        foodItems?.forEachIndexed { index, food ->
            food.alternatives?.takeIf { it.isNotEmpty() }?.let {
                createFoodCell(group, it, true)
            } ?: run {
                mCellList.add(getFoodCell(group, food))
                mCellList.add(OrSeparatorCell(fromAlternative && index != foodItems.size - 1))
            }
        }
    }

    private fun getFoodCell(
        group: ExploreMealGroup,
        food: ExploreMealFoodItem
    ): Cell {
        // A null food.data leaves the cell with no food and an empty path.
        val exploreFood = food.data?.toExploreFood(food.quantity)
        // A missing quantity defaults to 1.0 units to add.
        return FoodItemCell(
            path = exploreFood?.id() ?: "",
            category = group.type ?: "",
            food = exploreFood,
            loggedItem = null,
            quantityToAdd = food.quantity?.toDouble() ?: 1.0,
            hasAlts = !food.alternatives.isNullOrEmpty()
        )
    }

    private fun getFoodSubTitle(food: ExploreMealFoodItem): String {
        var result = ""
        food.data?.serving?.let {
            val servingValue =
                TagsRepository.getTagWrap(TAGS.SERVING.value)?.valueOf(food.data?.serving)
                    ?: food.data?.serving
            result = "${food.quantity?.roundToInt()} $servingValue "
        } ?: run {
            if (food.data?.serving_size != null && food.data?.serving_size != 0.0 && food.data?.serving_unit != null)
                result = "\u00B7 ${food.data?.serving_size?.roundToInt()} ${food.data?.serving_unit} "
        }

        food.data?.macros?.calories?.let {
            if (it != 0.0) result =
                "$result\u00B7 ${it.roundToInt()} ${app.getString(R.string.cals)} "
        }
        return result
    }

    /**
     * Like the detail load, this does nothing when no user is signed in or the token is null.
     */
    fun enqueueScheduleMealPlan(
        oid: String = mExploreScheduleId ?: "",
        startDate: String
    ) {
        FirebaseAuth.getInstance().currentUser?.getIdToken(false)
            ?.addOnSuccessListener { result ->
                result.token?.let {
                    scheduleProgram(it, oid, startDate)
                }
            }
    }

    private fun scheduleProgram(
        token: String,
        oid: String,
        startDate: String
    ) {
        // Follows the same pattern as the detail load: loader on, repository call, loader off,
        // then a Failure or Success state.
        viewModelScope.launch {
            loader.postValue(Event(true))
            val result = scheduleRepository.scheduleMealPlan(
                token,
                ExploreScheduleProgramRequest(
                    organization = appPreference.getTrainerId(),
                    oid = oid,
                    startDate = startDate
                )
            ).toResult()
            when (result) {
                is Result.Failure<*> -> {
                    loader.postValue(Event(false))
                    _scheduleMealPlanResponse.postValue(Event(result.toFailureDataState()))
                }
                is Result.Success -> {
                    loader.postValue(Event(false))
                    // A successful response with a null body hides the loader but posts no
                    // schedule event.
                    result.body?.let {
                        _scheduleMealPlanResponse.postValue(Event(DataState.Success(it)))
                    }
                }
            }
        }
    }

    /**
     * Only signals the view through the Event wrapper; the picker itself is opened elsewhere.
     */
    fun openDatePicker() {
        mDialogDatePickerLive.postValue(Event(true))
    }

    /**
     * Routes every repository Deferred through the base class's safeApiCall, which supplies the
     * Success or Failure that the when blocks above branch on.
     */
    private suspend fun <T> Deferred<Response<T>>.toResult(): Result<T?> = safeApiCall(this)
}
