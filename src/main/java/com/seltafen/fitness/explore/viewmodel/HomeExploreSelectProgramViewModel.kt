/*
 * Fetches the current user's program list and turns it into a list of display cells plus a screen
 * title, both posted through LiveData. enqueueProgramData obtains a Firebase ID token and hands it
 * to getProgramSchedules, which runs the repository call in a coroutine while toggling the loader
 * event. On success, createCell builds the cells and title before the response is stored and
 * posted. On failure, the stored response is cleared and a failure state is posted. mIsWelcomeMode
 * is read while the cells are built, so it must be set before the request is enqueued.
 */
package com.seltafen.fitness.explore.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.DetailDescriptionCell
import com.seltafen.fitness.explore.cell.DetailTitleCell
import com.seltafen.fitness.explore.cell.ExploreItemCell
import com.seltafen.fitness.explore.cell.ExploreQuoteCell
import com.seltafen.fitness.explore.cell.SkipCell
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.utils.ExploreUtil
import com.seltafen.repository.api.repository.HomeExploreRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreDataItem
import com.seltafen.repository.data.ExploreDataItemItems
import com.seltafen.repository.data.ExploreGridDirection
import com.seltafen.repository.data.ExploreGridItemType
import com.seltafen.repository.data.UserStateType
import com.seltafen.repository.model.explorehome.ExploreProgramListResponse
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.auth.FirebaseAuth
import java.util.Locale
import kotlinx.coroutines.launch

class HomeExploreSelectProgramViewModel(
    val app: Application,
    val appPreference: AppPreference,
    val exploreRepository: HomeExploreRepository
) : BaseScopeViewModel(app) {

    /**
     * Receives true when the request starts and false once a Success or Failure result arrives.
     */
    val loader = MutableLiveData<Event<Boolean>>()

    private val _exploreResponse by lazy { MutableLiveData<Event<DataState<ExploreProgramListResponse>>>() }
    val mExploreResponseLive by lazy { _exploreResponse }
    /**
     * Holds the last successful response and is reset to null after a failure.
     */
    private var mExploreResponse: ExploreProgramListResponse? = null
    var mIsWelcomeMode: Boolean = false

    /**
     * Reassigned to a freshly built list on each createCell run rather than being refilled in
     * place.
     */
    var mCellList = mutableListOf<Cell>()
    val mCellListLive = MutableLiveData<Event<List<Cell>>>()
    val mTitleLive = MutableLiveData<String>()

    /**
     * The token is requested without forcing a refresh. If there is no signed-in user or the token
     * is null, nothing is loaded and the loader is never shown.
     */
    fun enqueueProgramData() {
        FirebaseAuth.getInstance().currentUser?.getIdToken(false)
            ?.addOnSuccessListener { idToken ->
                idToken.token?.let { token ->
                    getProgramSchedules(token)
                }
            }
    }

    private fun getProgramSchedules(token: String) = launch {
        loader.postValue(Event(true))
        // Falls back to LEAD when no current user is available.
        val userType = UserRepository.getCurrentUser()?.userType() ?: UserStateType.LEAD
        // When there is no user, both values are null, so plan_id and custom are sent as null.
        val (startDate, duration) =
            UserRepository.getCurrentUser()?.getExploreApiQueries() ?: Pair(null, null)
        val result = executeSafe {
            exploreRepository.getScheduleProgramList(
                token,
                plan_id = startDate,
                custom = duration,
                user_state = userType.value,
                cid = appPreference.getTrainerId()
            )
        }
        // The cells and title are posted before the response event, so observers of the response
        // can read an up-to-date cell list.
        when (result) {
            is Result.Success -> {
                loader.postValue(Event(false))
                // With a null body, only the loader is cleared; the stored response and the cell
                // list keep their previous values.
                result.body?.let {
                    createCell(it.data)
                    mExploreResponse = it
                    _exploreResponse.postValue(Event(DataState.Success(it)))
                }
            }
            is Result.Failure -> {
                loader.postValue(Event(false))
                mExploreResponse = null
                _exploreResponse.postValue(Event(result.toFailureDataState()))
            }
        }
    }

    private fun createCell(data: ExploreDataItem) {
        mCellList.clear()
        val cellList = mutableListOf<Cell>()

        postTitle(data)

        // A missing config becomes an empty string, which matches no grid type and falls through
        // to the else branch.
        val gridItemType = data.common_item_config?.type ?: ""

        data.items?.forEach { item ->
            val cell: ExploreItemCell? = when (gridItemType) {
                // The config type is matched against the enum names lowercased with the root
                // locale. A missing or unrecognised type produces no item cells, leaving only the
                // header and skip cells.
                ExploreGridItemType.IMAGE_ONLY.name.lowercase(Locale.ROOT) -> getImageOnlyExploreCell(
                    item,
                    data
                )
                ExploreGridItemType.TEXT_BELOW_IMAGE.name.lowercase(Locale.ROOT) -> getTextBelowImageExploreCell(
                    item,
                    data
                )
                ExploreGridItemType.TEXT_OVER_IMAGE.name.lowercase(Locale.ROOT) -> getTextOverImageExploreCell(
                    item,
                    data
                )
                else -> null
            }
            cell?.let {
                cellList.add(it)
            }
        }
        // Each header is inserted at index 0, so later insertions land above earlier ones. In
        // welcome mode with a quote and sub text, the final order is quote, title, description,
        // items, then the skip cell.
        val subTextLocalized = data.subTextLocalized
        if (!subTextLocalized.isNullOrEmpty()) {
            cellList.add(0, DetailDescriptionCell(subTextLocalized))
        }
        if (mIsWelcomeMode) {
            cellList.add(
                0,
                DetailTitleCell(
                    app.getString(R.string.selectYourProgramTitle),
                    isCentered = true
                )
            )
        }
        // The quote cell is added only when its text is non-empty, but the skip cell is appended
        // whenever welcome mode is on.
        if (mIsWelcomeMode) {
            val quoteLocalized = data.quoteLocalized
            if (!quoteLocalized.isNullOrEmpty())
                cellList.add(
                    0,
                    ExploreQuoteCell(
                        content = quoteLocalized,
                        iconColor = TrainerRepository.getTrainer()?.getHomeTintColor()
                    )
                )
            cellList.add(SkipCell(app.getString(R.string.doItLater)))
        }
        mCellList = cellList
        mCellListLive.postValue(Event(cellList))
    }

    private fun postTitle(data: ExploreDataItem) {
        // Welcome mode uses a greeting built with the profile name, or an empty string when no
        // name is available. Otherwise it uses the plain select-program string.
        val title = if (mIsWelcomeMode) app.keyToString(
            "hello",
            R.string.hello,
            UserRepository.getCurrentUser()?.user?.profile?.name ?: ""
        ) else app.getString(R.string.selectYourProgram)
        mTitleLive.postValue(title)
    }

    /**
     * Text-over-image items default to a single horizontal column, while the other two grid types
     * default to two columns.
     */
    private fun getTextOverImageExploreCell(
        cellItem: ExploreDataItemItems,
        data: ExploreDataItem,
    ): ExploreItemCell {
        return ExploreUtil.generateExploreTextOverImageCell(
            cellItem = cellItem,
            dataItem = data,
            defaultGridDirection = ExploreGridDirection.HORIZONTAL,
            defaultGridColumn = 1f,
        )
    }

    private fun getImageOnlyExploreCell(
        cellItem: ExploreDataItemItems,
        data: ExploreDataItem,
    ): ExploreItemCell {
        return ExploreUtil.generateExploreImageCell(
            cellItem = cellItem,
            dataItem = data,
            defaultGridDirection = ExploreGridDirection.HORIZONTAL,
            defaultGridColumn = 2f,
        )
    }

    private fun getTextBelowImageExploreCell(
        cellItem: ExploreDataItemItems,
        data: ExploreDataItem,
    ): ExploreItemCell {
        return ExploreUtil.generateExploreTextBelowImageCell(
            cellItem = cellItem,
            dataItem = data,
            defaultGridDirection = ExploreGridDirection.HORIZONTAL,
            defaultGridColumn = 2f,
        )
    }
}
