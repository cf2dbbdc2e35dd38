/*
 * Backs an explore list screen: it holds one explore section and turns its items into grid cells,
 * then publishes them through LiveData. Callers set the explore type and section data first;
 * parseCellData then builds the cells and puts a title cell and a description cell in front of
 * them. Favorites updates and changes to the user's explore lock or purchase flags trigger a
 * rebuild, since bookmark icons depend on both. It also fetches collection details with a Firebase
 * ID token and turns failed responses into RequestException failures, showing progress through
 * loader. Vimeo ids are resolved from a cached link or from a config LiveData source.
 */
package com.seltafen.fitness.explore.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.DetailDescriptionCell
import com.seltafen.fitness.explore.cell.DetailTitleCell
import com.seltafen.fitness.explore.cell.ExploreItemCell
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.model.errorresponse.DefaultErrorResponse
import com.seltafen.fitness.support.model.errorresponse.DynamicErrorResponse
import com.seltafen.fitness.support.model.errorresponse.JsonApiErrorResponse
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.utils.ExploreUtil
import com.seltafen.fitness.utils.toExploreFood
import com.seltafen.repository.api.repository.HomeExploreRepository
import com.seltafen.repository.components.BaseAppInfoWrap
import com.seltafen.repository.components.FavoriteInfoWrap
import com.seltafen.repository.components.deepCopy
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.core.VimeoRepository
import com.seltafen.repository.data.ExploreConfig
import com.seltafen.repository.data.ExploreDataItem
import com.seltafen.repository.data.ExploreDataItemItems
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.ExploreGridDirection
import com.seltafen.repository.data.ExploreGridItemType
import com.seltafen.repository.data.Food
import com.seltafen.repository.data.UserStateType
import com.seltafen.repository.model.explorehome.ExploreCollectionDetailsResponse
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.auth.FirebaseAuth
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.launch
import timber.log.Timber

class HomeExploreListViewModel(
    val app: Application,
    val appPreference: AppPreference,
    val exploreRepository: HomeExploreRepository
) : BaseScopeViewModel(app) {
    /**
     * Set to true when a collection request starts and to false when it ends, whether it succeeds
     * or fails.
     */
    val loader = MutableLiveData<Event<Boolean>>()
    var mExploreType: ExploreConfig? = null
    /**
     * Maps an item type to its bookmarked ids. It starts empty, is replaced on each successful
     * favorites emission and is changed in place by toggleBookmark.
     */
    var mFavoriteInfoWrap: FavoriteInfoWrap = FavoriteInfoWrap.makeWrap(hashMapOf<String, List<String>>())
    var mCellList: MutableList<Cell> = mutableListOf()
    var mExploreItem: ExploreDataItem? = null
    val mCellListLive = MutableLiveData<Event<List<Cell>>>()
    val mTitle = MutableLiveData<String>()
    val mExploreItemLive = MutableLiveData<Event<DataState<ExploreDataItem>>>()
    /**
     * A MediatorLiveData, so that getVimeoVideo can attach a Vimeo config LiveData as a source
     * when no cached link exists.
     */
    val mVimeoUrlParsedLive = MediatorLiveData<Event<String>>()
    /**
     * Null until setInitialUserState runs, and also when there is no current user. onUserUpdated
     * compares against these snapshots.
     */
    private var mCurrentLockStatus: Boolean? = null
    private var mCurrentPurchaseStatus: Boolean? = null

    fun setExploreType(type: ExploreConfig) {
        mExploreType = type
    }

    /**
     * Returns the grid span for the section's layout type. For example, "text_over_image" gives 1,
     * while any other value, including a missing type, gives 2.
     */
    fun setExploreData(dataItem: ExploreDataItem): Int {
        mExploreItem = dataItem
        val cellType = dataItem.common_item_config?.type ?: ""
        return getSpanCount(cellType)
    }

    /**
     * Items whose layout type matches no branch produce no cell. A section with null items yields
     * only the title and description cells.
     */
    fun parseCellData() {
        mCellList.clear()
        val list = mutableListOf<Cell>()
        mExploreItem?.let { exploreItem ->
            val cellType = exploreItem.common_item_config?.type ?: ""

            exploreItem.items?.forEachIndexed { _, cellItem ->
                val cell = when (cellType) {
                    // The config type must equal the lowercased enum name, such as
                    // "text_below_image". An uppercase value falls through to else, and no cells
                    // are built.
                    ExploreGridItemType.TEXT_BELOW_IMAGE.name.lowercase(Locale.ROOT) -> getTextBelowImageExploreCell(
                        cellItem,
                        exploreItem
                    )

                    ExploreGridItemType.IMAGE_ONLY.name.lowercase(Locale.ROOT) -> getImageOnlyExploreCell(
                        cellItem,
                        exploreItem
                    )
                    ExploreGridItemType.TEXT_OVER_IMAGE.name.lowercase(Locale.ROOT) -> getTextOverImageExploreCell(
                        cellItem,
                        exploreItem
                    )

                    else -> null
                }
                // The generators may return null, and such items are skipped.
                cell?.let { list.add(it) }
            }
        }

        // The fallback title applies only when the section or its title is null. An empty title is
        // posted as an empty string.
        val title: String = mExploreItem?.titleLocalized ?: app.getString(R.string.exploreTitle)
        mTitle.postValue(title)

        mCellList = list.toMutableList()
        // The description is inserted at index 0 first and the title after it, so the final order
        // is title, description, then the item cells. Empty strings add no cell.
        mExploreItem?.descriptionLocalized?.let {
            if (it.isNotEmpty()) {
                mCellList.add(0, DetailDescriptionCell(it))
            }
        }
        mExploreItem?.titleLocalized?.let {
            if (it.isNotEmpty()) {
                mCellList.add(0, DetailTitleCell(it))
            }
        }
        mCellListLive.postValue(Event(mCellList))
    }

    /**
     * Text-over-image cells use a single column and get no bookmark state.
     */
    private fun getTextOverImageExploreCell(cellItem: ExploreDataItemItems, exploreItem: ExploreDataItem): ExploreItemCell? = ExploreUtil.generateExploreTextOverImageCell(
        cellItem,
        exploreItem, defaultGridDirection = ExploreGridDirection.HORIZONTAL, defaultGridColumn = 1.0f
    )


    /**
     * Bookmark availability and state are worked out per item before the two-column image cell is
     * generated.
     */
    private fun getImageOnlyExploreCell(cellItem: ExploreDataItemItems, exploreItem: ExploreDataItem): ExploreItemCell? {
        val hasBookmark = checkBookmarkEnable(cellItem)
        val isBookmarked = checkBookmarkState(cellItem)

        return ExploreUtil.generateExploreImageCell(cellItem,
            exploreItem,hasBookmark,
            isBookmarked, ExploreGridDirection.HORIZONTAL, 2.0f)
    }

    private fun getTextBelowImageExploreCell(cellItem: ExploreDataItemItems, exploreItem: ExploreDataItem): ExploreItemCell? {

        val hasBookmark = checkBookmarkEnable(cellItem)
        val isBookmarked = checkBookmarkState(cellItem)

        return ExploreUtil.generateExploreTextBelowImageCell(cellItem,
            exploreItem,hasBookmark,
            isBookmarked, ExploreGridDirection.HORIZONTAL, 2.0f)
    }


    /**
     * Captures the current lock and purchase flags so that later user updates can be compared
     * against them.
     */
    fun setInitialUserState() {
        mCurrentLockStatus = UserRepository.getCurrentUser()?.isExploreLocked()
        mCurrentPurchaseStatus = UserRepository.getCurrentUser()?.showExplorePurchase()
    }

    fun onUserUpdated() {

        // Skips the rebuild when both flags are unchanged. A lock change from true to false does
        // rebuild, so bookmark icons become enabled.
        if (mCurrentLockStatus == UserRepository.getCurrentUser()?.isExploreLocked() &&
            mCurrentPurchaseStatus == UserRepository.getCurrentUser()?.showExplorePurchase()) return

        mCurrentLockStatus = UserRepository.getCurrentUser()?.isExploreLocked()
        mCurrentPurchaseStatus = UserRepository.getCurrentUser()?.showExplorePurchase()
        parseCellData()
    }



    /**
     * Does nothing when no Firebase user is signed in or the token is null. getIdToken(false) does
     * not force a token refresh, and the request runs in the success callback.
     */
    fun enqueueForCollection(collectionId: String) {
        val firebaseAuth = FirebaseAuth.getInstance()
        val user = firebaseAuth.currentUser
        user?.getIdToken(false)?.addOnSuccessListener { result ->
            val idToken = result.token

            idToken?.let {
                // Falls back to LEAD when there is no current user.
                val userStateType =
                    UserRepository.getCurrentUser()?.userType() ?: UserStateType.LEAD

                enqueueExploreFor(
                    idToken,
                    collectionId,
                    userStateType
                )
            }
        }
    }


    private fun enqueueExploreFor(
        idToken: String,
        collectionId: String,
        userStateType: UserStateType
    ) {
        // With no current user, both optional query values are passed as null.
        val exploreApiQuery = UserRepository.getCurrentUser()?.getExploreApiQueries() ?: Pair(null, null)
        launch {
            loader.postValue(Event(true))
            // An unset explore type sends an empty string as the key.
            val request = exploreRepository.getExploreCollectionDetails(
                idToken,
                appPreference.getTrainerId(),
                mExploreType?.key ?: "",
                collectionId,
                userStateType.value,
                exploreApiQuery.first,
                exploreApiQuery.second
            )
            val result = try {
                val response = request.await()
                if (response.isSuccessful) {
                    Result.Success(response.body(), response.code())
                } else {
                    // The error body is read once as text. Each of the parsers below swallows its
                    // own failure and yields null.
                    val errorString = response.errorBody()?.source()?.readUtf8()
                    Timber.e(errorString)
                    // The error body may come in any of several formats, so each one is tried in turn
                    val moshi = Moshi.Builder().build()
                    val defaultAdapter: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val message = try {
                        defaultAdapter.fromJson(errorString)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicAdapter: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicMessage = try {
                        // Collects every message list under every key into one string. For
                        // example, {"email":["is taken"],"name":["blank"]} becomes "is taken,
                        // blank". The !! sends a null parse into the catch.
                        dynamicAdapter.fromJson(errorString)!!.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiAdapter: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiError = try {
                        jsonApiAdapter.fromJson(errorString)
                    } catch (e: Exception) {
                        null
                    }
                    val errorList = jsonApiError?.errorList
                    // JSON:API errors take priority. Each one maps its source parameter, or ""
                    // when absent, to its capitalized detail. associate keeps the last detail when
                    // parameters repeat.
                    if (errorList != null) {
                        Result.Failure<ExploreCollectionDetailsResponse>(
                            RequestException(
                                response.code(),
                                errorList.associate { (it.source?.parameter ?: "") to it.detail.capitalize() }
                            )
                        )
                    } else {
                        // Otherwise a single entry goes under the "" key. It prefers the default
                        // message, then the dynamic one, then an empty string.
                        Result.Failure<ExploreCollectionDetailsResponse>(
                            RequestException(
                                response.code(),
                                mapOf("" to (message ?: dynamicMessage ?: ""))
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                // Connectivity exceptions are not logged but still come back as a failure.
                if (e !is UnknownHostException && e !is SocketException && e !is SocketTimeoutException &&
                    e !is TimeoutException && e !is ConnectException
                ) {
                    Timber.tag("Network Request").e(e)
                }
                Result.Failure<ExploreCollectionDetailsResponse>(e)
            }

            when (result) {
                is Result.Success -> {
                    loader.postValue(Event(false))
                    // A successful response with a null body or null data clears the loader and
                    // posts nothing else.
                    result.body?.data?.let {
                        mExploreItemLive.postValue(Event(DataState.Success(it)))
                    }
                }
                is Result.Failure -> {
                    loader.postValue(Event(false))
                    mExploreItemLive.postValue(Event(result.toFailureDataState()))
                }
            }
        }
    }

    /**
     * A null or unsuccessful resource keeps the current favorites. The cells are still rebuilt,
     * but only when an explore type with a key has been set.
     */
    fun onFavoritesObserved(fav: Resource<BaseAppInfoWrap>?) {
        if (fav?.isSuccessful == true) {
            val appWrap = fav.data()
            if (appWrap is FavoriteInfoWrap) {
                mFavoriteInfoWrap = appWrap.deepCopy()
            }
        }
        mExploreType?.key?.let {
            parseCellData()
        }
    }

    private fun checkBookmarkState(cellItem: ExploreDataItemItems): Boolean {
        // Looks up the id list under the item's type. A type with no list counts as not
        // bookmarked.
        return (mFavoriteInfoWrap.data[cellItem.type])?.contains(cellItem.id) == true

    }

    /**
     * Bookmarks are offered only for workout and food recipe types, compared in lowercase. They
     * also need a current user whose explore is not locked, because a null user makes the
     * comparison false.
     */
    private fun checkBookmarkEnable(cellItem: ExploreDataItemItems): Boolean {
        val bookmarkEnabledTypes = listOf(
            ExploreEntryType.WORKOUTS.value,
            ExploreEntryType.FOOD_RECIPES.value
        )

        return cellItem.type.lowercase(Locale.ROOT) in bookmarkEnabledTypes
                && UserRepository.getCurrentUser()?.isExploreLocked() == false
    }

    /**
     * Removes the id if its type's list holds it and adds it if not. A type with no list gets a
     * new one-element list.
     */
    fun toggleBookmark(id: String, type: String) {

        if (mFavoriteInfoWrap.data[type] != null &&
            ((mFavoriteInfoWrap.data[type]) as MutableList).contains(id)
        ) {
            ((mFavoriteInfoWrap.data[type]) as MutableList).remove(id)
        } else if (mFavoriteInfoWrap.data[type] != null) {
            ((mFavoriteInfoWrap.data[type]) as MutableList).add(id)
        } else {
            (mFavoriteInfoWrap.data)[type] = mutableListOf(id)
        }


        // The whole favorites wrap is sent to AppInfoRepository after each toggle, and the cells
        // are not rebuilt here.
        AppInfoRepository.update(mFavoriteInfoWrap)
    }

    /**
     * Uses the same lowercased type matching as parseCellData, with 2 as the default for unknown
     * types.
     */
    private fun getSpanCount(cellType: String): Int {
        return when(cellType) {
            ExploreGridItemType.TEXT_BELOW_IMAGE.name.lowercase(Locale.ROOT) -> 2
            ExploreGridItemType.IMAGE_ONLY.name.lowercase(Locale.ROOT) -> 2
            ExploreGridItemType.TEXT_OVER_IMAGE.name.lowercase(Locale.ROOT) -> 1

            else -> 2
        }
    }

    fun getVimeoVideo(exploreId: String) {
        val uri = Uri.parse(exploreId)
        val vimeoId = uri?.lastPathSegment
        vimeoId?.let {
            val link = VimeoRepository.getCachedLink(it)
            if (link != null) {
                mVimeoUrlParsedLive.postValue(Event(link))
            } else {
                mVimeoUrlParsedLive.addSource(
                    VimeoRepository.getVimeoConfig(it),
                    HomeExploreListVimeoConfigObserver(it, this)
                )
            }
        }
    }

    /**
     * Returns the first section item with a matching id, converted to Food. It is null when there
     * is no section or no match.
     */
    fun getSelectedFood(id: String): Food? = mExploreItem?.items?.firstOrNull { it.id == id }?.toExploreFood()

}
