/*
 * Builds the list of cells for one explore tab from a remote explore page and exposes it through
 * LiveData, along with a loader flag, the response state, BMR macros, day-wise nutrition and
 * resolved Vimeo links. enqueueDataFor gets a Firebase ID token and the user stage,
 * enqueueExploreFor fetches the page and turns the response or its error body into a Result, and
 * createCells maps each section by type into grid or space cells, with a nutrition header on the
 * nutrition tab. The cached response and the favorites wrap are shared state that the bookmark
 * checks and the lookup helpers such as getSelectedFood and getWorkoutCells read. Favorites, user
 * updates and BMR results each call enqueueDataFor again, but only after setExploreType has set a
 * config, because they need its key.
 */
package com.seltafen.fitness.explore.viewmodel

import android.app.Application
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations

import com.seltafen.fitness.explore.cell.ExploreCell
import com.seltafen.fitness.explore.cell.ExploreItemCell
import com.seltafen.fitness.explore.cell.ExploreItemGridCell
import com.seltafen.fitness.explore.cell.ExploreItemSpaceCell
import com.seltafen.fitness.modules.home.cell.homeActivity.CalculateNutritionCell
import com.seltafen.fitness.modules.home.cell.homeActivity.NutritionCell
import com.seltafen.fitness.modules.home.cell.homeActivity.WorkoutCell
import com.seltafen.fitness.modules.home.cell.homeActivity.toWorkoutModel
import com.seltafen.fitness.modules.home.model.NutritionModel
import com.seltafen.fitness.modules.home.model.WorkoutModel
import com.seltafen.fitness.nutrition.vms.BaseDayWiseViewModel
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.model.errorresponse.DefaultErrorResponse
import com.seltafen.fitness.support.model.errorresponse.DynamicErrorResponse
import com.seltafen.fitness.support.model.errorresponse.JsonApiErrorResponse
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.utils.ExploreUtil
import com.seltafen.fitness.utils.toExploreFood
import com.seltafen.repository.api.repository.HomeExploreRepository
import com.seltafen.repository.components.BaseAppInfoWrap
import com.seltafen.repository.components.BaseMiscWrap
import com.seltafen.repository.components.DayWiseWrap
import com.seltafen.repository.components.FavoriteInfoWrap
import com.seltafen.repository.components.MacrosWrap
import com.seltafen.repository.components.deepCopy
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.DayWiseRepository
import com.seltafen.repository.core.MiscRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.core.VimeoRepository
import com.seltafen.repository.data.ExploreConfig
import com.seltafen.repository.data.ExploreDataItem
import com.seltafen.repository.data.ExploreDataItemItems
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.ExploreGridItemType
import com.seltafen.repository.data.ExploreItemType
import com.seltafen.repository.data.ExploreTabType
import com.seltafen.repository.data.Food
import com.seltafen.repository.data.HomeCardViewType
import com.seltafen.repository.data.Macros
import com.seltafen.repository.data.Meals
import com.seltafen.repository.data.UserStateType
import com.seltafen.repository.data.WoMainButtonType
import com.seltafen.repository.data.getColumns
import com.seltafen.repository.data.getDirectionType
import com.seltafen.repository.model.explorehome.ExploreHomeResponse
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.auth.FirebaseAuth
import com.squareup.moshi.Moshi

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Extends BaseDayWiseViewModel, which supplies selectedDay, selectedDayWise and the local copy
 * used by dayWise; appPreference supplies the trainer id sent with each explore request.
 */
class HomeExploreViewModel(
    val app: Application,
    val appPreference: AppPreference,
    val exploreRepository: HomeExploreRepository
) : BaseDayWiseViewModel(app) {

    /**
     * Set only after cells are built from a successful body and reset to null on failure, so the
     * lookup helpers return null, false or an empty list until a fetch succeeds.
     */
    internal var mExploreResponse: ExploreHomeResponse? = null
    val loader = MutableLiveData<Event<Boolean>>()
    var mExploreType: ExploreConfig? = null
    var macros: Macros? = null
    /**
     * Whether this is empty decides if enqueueDataFor makes a network call or rebuilds from the
     * cached response; createCells posts this same list instance, not a copy.
     */
    private val mExploreCellList = mutableListOf<Cell>()
    val mExploreCellListLive = MutableLiveData<Event<List<Cell>>>()
    /**
     * Created on first access by HomeExploreResponseLiveDataInitializer; mExploreResponseLive
     * below hands out this same instance.
     */
    private val _exploreResponse: MutableLiveData<Event<DataState<ExploreHomeResponse>>> by lazy(
        HomeExploreResponseLiveDataInitializer
    )
    val mExploreResponseLive: MutableLiveData<Event<DataState<ExploreHomeResponse>>> by lazy {
        _exploreResponse
    }
    /**
     * Snapshot taken by setInitialUserState; onUserUpdated compares the current user against this
     * pair to detect a change that needs a refetch. Null until set or when there is no user.
     */
    private var mCurrentPurchaseStatus: Boolean? = null
    private var mCurrentLockStatus: Boolean? = null
    /**
     * Maps an entry type to bookmarked ids; starts empty, is replaced by a deep copy in
     * onFavoritesObserved and is edited in place by toggleBookmark.
     */
    private var mFavoriteInfoWrap: FavoriteInfoWrap = FavoriteInfoWrap.makeWrap(HashMap())
    /**
     * Starts true so the first favorites observation always triggers a refresh, even when the
     * favorites equal the empty starting wrap; it is reset after use.
     */
    var requireSoftRefresh = true


    /**
     * Fed only by fetchBMRMacrosData, which attaches the repository's BMR source; bmrLiveData
     * exposes the same instance.
     */
    private val _bmrLiveData: MediatorLiveData<Resource<BaseMiscWrap>> by lazy(
        HomeExploreBmrLiveDataInitializer
    )
    val bmrLiveData: MediatorLiveData<Resource<BaseMiscWrap>> by lazy {
        _bmrLiveData
    }

    fun setExploreType(type: ExploreConfig) {
        mExploreType = type
    }

    /**
     * Records the day, then switches to the repository's nutrition for it. On each emission a
     * successful result replaces selectedDayWise and a failure keeps the previous one. The local
     * copy is then rebuilt with the given category, and the shared dayWiseLiveData is posted and
     * returned as the switch target.
     */
    fun dayWise(selectedDay: String, category: String): LiveData<DayWiseWrap> {
        this.selectedDay = selectedDay
        return Transformations.switchMap(DayWiseRepository.getNutritionByDay(selectedDay)) {
            if (it.isSuccessful()) {
                it.data()?.let { day -> selectedDayWise = day }
            }
            this.initDayWiseLocalCopy()
            this.localCopy()?.activeCategoryType = category
            this.dayWiseLiveData.postValue(selectedDayWise)
            this.dayWiseLiveData
        }
    }

    /**
     * Declared after dayWise but read only inside its switchMap lambda, which runs after
     * construction has finished.
     */
    val dayWiseLiveData = MutableLiveData<DayWiseWrap>()


    /**
     * With no cells yet this starts a network fetch; otherwise it rebuilds cells from the cached
     * response, which lets new macros or favorites re-render without a request. The fetch starts
     * only when a signed-in user exists and the token is non-null, and only a success listener is
     * attached to the token task.
     */
    fun enqueueDataFor(type: String) {
        if (mExploreCellList.isEmpty()) {
            FirebaseAuth.getInstance().currentUser
                ?.getIdToken(false)?.addOnSuccessListener {
                    val token = it.token
                    if (token != null) {
                        val userStage =
                            UserRepository.getCurrentUser()?.userType() ?: UserStateType.LEAD
                        enqueueExploreFor(type, token, userStage)
                    }
                }
        } else {
            mExploreResponse?.data?.let { createCells(it) }
        }
    }

    private fun enqueueExploreFor(type: String, token: String, userStateType: UserStateType) {
        // The pack id and custom flag filters come from the current user; with no user both are
        // sent as null.
        val filterParameters =
            UserRepository.getCurrentUser()?.getExploreApiQueries() ?: Pair(null, null)
        val pack_id = filterParameters.first
        val isCustom = filterParameters.second

        launch {
            // Both result branches below post false, so the loader is hidden on success and on
            // failure.
            loader.postValue(Event(true))
            val explorePageData = exploreRepository.getExplorePageData(
                token,
                appPreference.getTrainerId(),
                type,
                userStateType.value,
                pack_id,
                isCustom
            )
            // Exceptions thrown while awaiting are caught below and become a Failure, so this
            // coroutine returns normally on a network error.
            val result: Result<ExploreHomeResponse> = try {
                val response = explorePageData.await()
                if (response.isSuccessful) {
                    Result.Success(response.body(), response.code())
                } else {
                    // The error body may come in any of the supported error formats
                    val errorJson = response.errorBody()?.source()?.readUtf8()
                    Timber.e(errorJson)
                    // Each of the three formats is parsed separately and a parse error yields
                    // null, so one format that fails does not stop the others from being tried.
                    val moshi = Moshi.Builder().build()
                    val message = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorJson)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorJson)
                            ?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiError = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorJson)
                    } catch (e: Exception) {
                        null
                    }
                    // A parsed error list wins: each entry maps its source parameter, or the empty
                    // key, to its capitalised detail, e.g. parameter "type" with detail "invalid"
                    // gives "type" to "Invalid". associate keeps the last detail when two entries
                    // share a parameter.
                    val errorList = jsonApiError?.errorList
                    if (errorList != null) {
                        Result.Failure(
                            RequestException(
                                response.code(),
                                errorList.associate { (it.source?.parameter ?: "") to it.detail.capitalize() }
                            )
                        )
                    } else {
                        // Otherwise one entry under the empty key carries the default message,
                        // else the dynamic messages flattened and joined, e.g. {a:[x], b:[y,z]}
                        // gives "x, y, z", else an empty string.
                        Result.Failure(
                            RequestException(
                                response.code(),
                                mapOf("" to (message ?: dynamicMessage ?: ""))
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                // Connectivity exceptions are expected and go unlogged; every exception, logged or
                // not, becomes a Failure.
                if (e !is UnknownHostException && e !is SocketException
                    && e !is SocketTimeoutException && e !is TimeoutException
                    && e !is ConnectException
                ) {
                    Timber.tag("Network Request").e(e)
                }
                Result.Failure(e)
            }

            when (result) {
                is Result.Success -> {
                    loader.postValue(Event(false))
                    // A null body skips cell building and leaves both mExploreResponse and
                    // _exploreResponse unchanged, although the loader has already been hidden.
                    result.body?.let {
                        it.data.forEach { data ->
                            val items: List<ExploreDataItemItems>? =
                                data.items
                            // Thumbnails of each item and of its alternatives are updated in
                            // place, with a flag for whether this is the nutrition tab, before any
                            // cell reads them.
                            items?.forEach { item ->
                                item.updateThumbnail(mExploreType?.key == ExploreTabType.NUTRITION.value)

                                val alternatives: List<ExploreDataItemItems>? =
                                    item.alternatives
                                alternatives?.forEach { data ->
                                    data.updateThumbnail(mExploreType?.key == ExploreTabType.NUTRITION.value)
                                }

                            }
                        }

                        // Cells are built and posted before the response is cached and posted.
                        createCells(it.data)
                        mExploreResponse = it
                        _exploreResponse.postValue(Event(DataState.Success(it)))
                    }
                }
                is Result.Failure -> {
                    loader.postValue(Event(false))
                    // Clearing the cache makes getSelectedFood, hasAlternates and getWorkoutCells
                    // find nothing until the next successful fetch.
                    mExploreResponse = null
                    _exploreResponse.postValue(Event(result.toFailureDataState()))
                }
            }

        }
    }

    /**
     * Rebuilds the whole list on every call, so cells from an earlier build never remain.
     */
    private fun createCells(data: List<ExploreDataItem>) {
        mExploreCellList.clear()
        // On the nutrition tab with target calories, index 0 gets a nutrition summary when macros
        // are known. Without macros a calculate prompt goes there instead, except for a current
        // user who has finished onboarding, who gets no header cell.
        if (isTargetCaloriesEnabled()) {
            if (macros != null) {
                mExploreCellList.add(
                    0,
                    NutritionCell(
                        NutritionModel(
                            "",
                            Meals(macros = macros)

                        ),
                        false,
                        0
                    )
                )
            } else {
                val user =
                    UserRepository.getCurrentUser()
                if (user != null && user.user?.isOnboardingComplete == true) {
                } else {
                    mExploreCellList.add(0, CalculateNutritionCell())
                }
            }
        }

        // Section types are compared in lower case with the enum names; a section whose type
        // matches none of GRID, SPACE or CAROUSAL adds no cell.
        data.forEach { dataItem ->
            val type = dataItem.type.lowercase(Locale.ROOT)
            when (type) {
                ExploreItemType.GRID.name.lowercase(Locale.ROOT) -> {
                    addGridCell(dataItem)
                }
                ExploreItemType.SPACE.name.lowercase(Locale.ROOT) -> {
                    addSpaceCell(dataItem)
                }

                ExploreItemType.CAROUSAL.name.lowercase(Locale.ROOT) -> {
                    addCarousalCell(dataItem)
                }
            }

        }
        // Posted once after all sections are processed, including when the list ends up empty.
        mExploreCellListLive.postValue(Event(mExploreCellList))
    }

    private fun addCarousalCell(dataItem: ExploreDataItem) {

    }

    /**
     * A missing title becomes an empty string and draws_accent defaults to false.
     */
    private fun addSpaceCell(dataItem: ExploreDataItem) {
        val cell = ExploreItemSpaceCell(
            dataItem.titleLocalized ?: "",
            colorAccent = dataItem.accent_color ?: "#FFFFF",
            dataItem.draws_accent ?: false
        )

        mExploreCellList.add(cell)
    }

    /**
     * Missing background and accent colours fall back to #FFFFFF and #697380, and a missing all
     * flag leaves all mode off.
     */
    private fun addGridCell(dataItem: ExploreDataItem) {
        val cell = ExploreItemGridCell(
            dataItem.getDirectionType(),
            dataItem.getColumns(2.2F),
            dataItem.mergeable,
            dataItem.titleLocalized ?: "",
            dataItem.background ?: "#FFFFFF",
            dataItem.accent_color ?: "#697380",
            dataItem.draws_accent ?: false
        )
        cell.isAllMode = dataItem.all ?: false

        val items = mutableListOf<ExploreItemCell>()
        // Every item in a section is built with the section's common item config type, not its
        // own; a missing or unknown type yields null for each item, so that grid ends up empty.
        dataItem.items?.forEach { cellItem ->
            var generatedCell: ExploreItemCell? =
                when (dataItem.common_item_config?.type?.lowercase(Locale.ROOT)) {

                    ExploreGridItemType.TEXT_OVER_IMAGE.name.lowercase(Locale.ROOT) -> {
                        getTextOverImageExploreCell(cellItem, dataItem)
                    }

                    ExploreGridItemType.IMAGE_ONLY.name.lowercase(Locale.ROOT) -> {
                        getImageOnlyExploreCell(cellItem, dataItem)
                    }

                    ExploreGridItemType.TEXT_BELOW_IMAGE.name.lowercase(Locale.ROOT) -> {
                        getTextBelowImageExploreCell(cellItem, dataItem)
                    }
                    else -> {
                        null
                    }
                }
            if (generatedCell != null) {
                items.add(generatedCell)
            }

        }

        cell.items = items
        // Grids with no usable items are left out, so a section whose items all failed to map adds
        // nothing.
        if (cell.items?.isNotEmpty() == true) {
            mExploreCellList.add(cell)
        }

    }

    private fun getTextOverImageExploreCell(
        cellItem: ExploreDataItemItems,
        dataItem: ExploreDataItem
    ): ExploreItemCell {
        // Text-over-image cells take no bookmark arguments, unlike the other two kinds.
        return ExploreUtil.generateExploreTextOverImageCell(
            cellItem,
            dataItem
        )
    }


    private fun getTextBelowImageExploreCell(
        cellItem: ExploreDataItemItems,
        dataItem: ExploreDataItem
    ): ExploreItemCell {
        // Both bookmark flags come from the current favorites, so a rebuild after
        // onFavoritesObserved shows updated bookmark marks.
        val enableBookmark: Boolean = checkBookmarkEnable(cellItem)
        val isBookmark = checkBookmarkState(cellItem)
        return ExploreUtil.generateExploreTextBelowImageCell(
            cellItem,
            dataItem,
            enableBookmark,
            isBookmark
        )
    }

    private fun getImageOnlyExploreCell(
        cellItem: ExploreDataItemItems,
        dataItem: ExploreDataItem
    ): ExploreItemCell {
        val enableBookmark: Boolean = checkBookmarkEnable(cellItem)
        val isBookmark = checkBookmarkState(cellItem)
        return ExploreUtil.generateExploreImageCell(
            cellItem,
            dataItem,
            enableBookmark,
            isBookmark
        )
    }

    /**
     * changed starts true, so a failed emission or data that is not a FavoriteInfoWrap still
     * triggers a refresh. A successful wrap refreshes only when it differs by equals from the
     * stored one, unless requireSoftRefresh is set.
     */
    fun onFavoritesObserved(fav: Resource<BaseAppInfoWrap?>?) {
        var changed = true
        if (fav?.isSuccessful() == true) {
            val wrap = fav.data() as? FavoriteInfoWrap
            if (wrap != null) {
                changed = wrap != mFavoriteInfoWrap
                mFavoriteInfoWrap = wrap.deepCopy()
            }
        }

        if (changed || requireSoftRefresh) {
            requireSoftRefresh = false
            // Goes through enqueueDataFor, so once cells exist this only rebuilds them from the
            // cached response with new bookmark state.
            mExploreType?.key?.let { enqueueDataFor(it) }
        }
    }

    private fun checkBookmarkState(cellItem: ExploreDataItemItems): Boolean {
        // No list for the item's type means the item is not bookmarked.
        val list: List<String>? = mFavoriteInfoWrap.data[cellItem.type]
        return list != null && list.contains(cellItem.id)
    }

    /**
     * Only workouts and food recipes can be bookmarked, and only when explore is unlocked for the
     * user; with no user the comparison is null == false, which gives false. The type is
     * lower-cased with the default locale before the check.
     */
    private fun checkBookmarkEnable(cellItem: ExploreDataItemItems): Boolean {

        val typeToContain: List<String> =
            listOf(ExploreEntryType.WORKOUTS.value, ExploreEntryType.FOOD_RECIPES.value)

        if (typeToContain.contains(cellItem.type.lowercase(Locale.getDefault()))) {
            return UserRepository.getCurrentUser()?.isExploreLocked() == false
        }

        return false
    }

    /**
     * Adds the id to the type's list if it is absent and removes it if present, creating a
     * one-element list for a new type, then passes the whole wrap to AppInfoRepository. The
     * in-place edits cast the stored collections to mutable types.
     */
    fun toggleBookmark(id: String, type: String) {
        if (mFavoriteInfoWrap.data[type] != null) {
            val exist = mFavoriteInfoWrap.data[type]
            if (exist?.contains(id) == true) {
                (mFavoriteInfoWrap.data[type] as MutableList<String>).remove(id)
            } else {
                (mFavoriteInfoWrap.data[type] as MutableList<String>).add(id)
            }
        } else {
            (mFavoriteInfoWrap.data as HashMap<String, List<String>?>)[type] = mutableListOf(id)
        }
        AppInfoRepository.update(mFavoriteInfoWrap)
    }

    fun getRelatedDataItem(exploreCell: ExploreCell): ExploreDataItem? {
        if (exploreCell !is ExploreItemGridCell) {
            return null
        }
        // The localized title is the only link between a cell and its section, so two grid
        // sections with the same title both resolve to the first.
        return mExploreResponse?.data?.firstOrNull {
            it.titleLocalized == exploreCell.title && it.type.equals(
                ExploreItemType.GRID.name,
                ignoreCase = true
            )
        }
    }

    /**
     * Takes the lock and purchase snapshot that onUserUpdated compares against, then attaches the
     * BMR source.
     */
    fun setInitialUserState() {
        mCurrentLockStatus = UserRepository.getCurrentUser()?.isExploreLocked()
        mCurrentPurchaseStatus = UserRepository.getCurrentUser()?.showExplorePurchase()
        fetchBMRMacrosData()
    }

    /**
     * Does nothing unless the lock or purchase flag has changed since the last snapshot.
     */
    fun onUserUpdated() {
        if (mCurrentLockStatus != UserRepository.getCurrentUser()?.isExploreLocked() ||
            mCurrentPurchaseStatus != UserRepository.getCurrentUser()?.showExplorePurchase()
        ) {
            mCurrentLockStatus = UserRepository.getCurrentUser()?.isExploreLocked()
            mCurrentPurchaseStatus = UserRepository.getCurrentUser()?.showExplorePurchase()
            // Clearing the cells makes enqueueDataFor make a new request instead of rebuilding
            // from the cache.
            mExploreCellList.clear()
            mExploreType?.key?.let { enqueueDataFor(it) }
        }
    }


    val mVimeoUrlParsedLive = MediatorLiveData<Event<String>>()

    fun getVimeoVideo(exploreId: String) {
        loader.postValue(Event(true))
        // The last path segment is used as the video id, e.g. a link ending in /video/12345 gives
        // 12345.
        val videoId = Uri.parse(exploreId)?.lastPathSegment ?: return
        val imageLink =
            VimeoRepository.getCachedLink(videoId)
        // A cached link is posted at once; otherwise the config LiveData is attached with an
        // observer that is given the video id and this view model.
        if (imageLink != null) {
            loader.postValue(Event(false))
            mVimeoUrlParsedLive.postValue(Event(imageLink))
        } else {
            mVimeoUrlParsedLive.addSource(
                VimeoRepository.getVimeoConfig(videoId),
                HomeExploreVimeoConfigObserver(videoId, this)
            )

        }

    }

    fun getSelectedFood(id: String): Food? {
        // Searches the top-level items of every section and takes the first id match; alternatives
        // are not searched.
        val list = mExploreResponse?.data?.flatMap { it.items ?: emptyList() }
        return list?.find { it.id == id }?.toExploreFood()
    }


    fun hasAlternates(id: String): Boolean {

        val list = mExploreResponse?.data?.flatMap { it.items ?: emptyList() }
        // True only when some item with this id also has alternatives; false when nothing is
        // cached.
        return list?.any { it.id == id && it.hasAlternatives } ?: false
    }

    /**
     * Returns at most one cell, for the first item with this id that has alternatives, and an
     * empty list otherwise.
     */
    fun getWorkoutCells(id: String): ArrayList<WorkoutCell> {

        val list = mExploreResponse?.data?.flatMap { it.items ?: emptyList() }
        val wcList = ArrayList<WorkoutCell>()
        list?.find { it.id == id && it.hasAlternatives }?.let { wo ->
            val showViewed =
                TrainerRepository.getTrainer()?.trainer
                    ?.appConfig?.showsHomeCardPattern ?: true


            val mainWoBtn =
                TrainerRepository.getTrainer()?.trainer?.workoutConfig?.mainWoBtn
            val mainWoType = WoMainButtonType.from(mainWoBtn)

            val workoutModel = wo.toWorkoutModel()
            var altList: MutableList<WorkoutModel>? = null

            wo.alternatives?.let { list ->
                altList = list.map { it.toWorkoutModel() }.toMutableList()
                // With the TILE main button and at least one alternative, the main workout goes
                // first in the list. This happens when it has an alternative name, or when it has
                // none but is a single video. Otherwise the list holds only the alternatives.
                if (altList?.isNotEmpty() == true && mainWoType == WoMainButtonType.TILE) {
                    if (workoutModel.workout?.altNameLocalized.isNullOrEmpty()) {
                        if (workoutModel.workout?.isSingleVideo == true)
                            altList?.add(0, workoutModel)
                    } else {
                        altList?.add(0, workoutModel)
                    }

                }
            }

            // Falls back to the no-view-all value when the trainer's workout config is missing.
            val viewAllConfig = TrainerRepository.getTrainer()?.trainer?.workoutConfig?.viewMoreType ?: HomeCardViewType.NO_VIEW_ALL.v
            wcList.add(WorkoutCell(workoutModel, altList, viewAllConfig, showViewed, null, null, mainWoType))

        }

        return wcList
    }

    /**
     * Does nothing unless target calories are enabled, so setExploreType must already be set for
     * this to attach anything.
     */
    fun fetchBMRMacrosData() {
        if (isTargetCaloriesEnabled()) {
            val bmrSource = MiscRepository.observeBMR()
            // Removing first keeps a repeat call with the same LiveData from hitting
            // MediatorLiveData's rule that rejects adding one source twice with a different
            // observer, which each new lambda would be.
            _bmrLiveData.removeSource(bmrSource)
            _bmrLiveData.addSource(
                bmrSource,
                Observer<Resource<BaseMiscWrap>>
                {
                    val response: Resource<BaseMiscWrap>
                    // A successful MacrosWrap stores macros for createCells' nutrition header; any
                    // other emission forwards its error and leaves macros unchanged.
                    if (it.isSuccessful() && it.data() is MacrosWrap) {
                        macros = (it.data() as? MacrosWrap)?.macros
                        response = Resource(it.data())
                    } else {
                        response = Resource(it.error())
                    }

                    // Runs on every BMR emission so the header reflects the latest macros; with
                    // cells already built this only rebuilds from the cache.
                    mExploreType?.key?.let { key -> enqueueDataFor(key) }

                    _bmrLiveData.postValue(response)
                }
            )
        }
    }

    private fun isTargetCaloriesEnabled(): Boolean {
        // All three must hold: the nutrition tab, a trainer with a BMR value, and macroExplore set
        // to true. A missing trainer or setting gives false.
        return mExploreType?.key == ExploreTabType.NUTRITION.value
                && TrainerRepository.getTrainer()?.trainer?.bmr != null
                && TrainerRepository.getTrainer()?.trainer?.explore_settings?.macroExplore == true
    }


}
