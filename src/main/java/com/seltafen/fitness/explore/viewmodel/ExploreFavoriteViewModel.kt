/*
 * Shows the user's favorite explore items of one type, either workouts or food recipes, as a list
 * of bookmarkable cells. setExploreData stores the type, then each call to onFavoritesObserved
 * keeps a deepCopy of the favorites map. The first time, it fetches the catalog for the favorite
 * ids. Later, it rebuilds cells from the cached response. Fetching needs a Firebase ID token and
 * runs the request in a coroutine, posting loader events around it and publishing cells through
 * mCellListLive. toggleBookmark edits the local favorites map and hands it to
 * AppInfoRepository.update.
 */
package com.seltafen.fitness.explore.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.ExploreFavoriteCell
import com.seltafen.fitness.modules.progress.ProgressUtils
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.utils.getMinutes
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.utils.toExploreFood
import com.seltafen.repository.api.repository.HomeExploreRepository
import com.seltafen.repository.api.repository.ScheduleRepository
import com.seltafen.repository.components.BaseAppInfoWrap
import com.seltafen.repository.components.FavoriteInfoWrap
import com.seltafen.repository.components.deepCopy
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.data.ExploreDataItemItems
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.Food
import com.seltafen.repository.model.explorehome.ExploreCatalogByIdRequest
import com.seltafen.repository.model.explorehome.ExploreCatalogByIdResponse
import com.seltafen.repository.model.explorehome.ExploreRecipe
import com.seltafen.repository.model.explorehome.ExploreWorkout
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.toberemoved.TAGS
import com.google.firebase.auth.FirebaseAuth
import java.util.Locale
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class ExploreFavoriteViewModel(val app: Application,
                               val appPreference: AppPreference,
                               val exploreRepository: HomeExploreRepository,
                               val scheduleRepository: ScheduleRepository) : BaseScopeViewModel(app) {

    /**
     * Posts true before the catalog request and false after it succeeds or fails.
     */
    val loader = MutableLiveData<Event<Boolean>>()

    /**
     * Maps an explore type to the ids favorited under it, and is empty until a favorites resource
     * has been observed.
     */
    var mFavoriteInfoWrap = FavoriteInfoWrap.makeWrap(HashMap())
    /**
     * An empty list tells onFavoritesObserved to fetch again rather than rebuild from the cached
     * response.
     */
    var mCellList: MutableList<ExploreFavoriteCell> = ArrayList()
    val mCellListLive = MutableLiveData<Event<MutableList<ExploreFavoriteCell>>>()

    /**
     * The last successful catalog body, which is reused to rebuild cells when favorites change and
     * to look up foods by id.
     */
    private var mCatalogResult: ExploreCatalogByIdResponse? = null
    var mExploreType:String?=null

    /**
     * Until this is called, onFavoritesObserved stores favorites but builds no cells.
     */
    fun setExploreData(type: String) {
        this.mExploreType = type
    }


    /**
     * isFavUpdated stays true for a null, failed or non-favorite resource, so with cells present
     * even those rebuild from the cached catalog.
     */
    fun onFavoritesObserved(fav: Resource<BaseAppInfoWrap>?) {
        var isFavUpdated = true
        fav?.let { it ->
            if (it.isSuccessful()) {
                it.data()?.let {
                    if (it is FavoriteInfoWrap) {
                        // The comparison must run before mFavoriteInfoWrap is replaced, or it
                        // would always see equal values.
                        isFavUpdated = it != mFavoriteInfoWrap
                        mFavoriteInfoWrap = it.deepCopy()
                    }
                }
            }
        }

        mExploreType?.let {
            // This is also true after a failed fetch or an empty favorites list, so each later
            // observation tries the fetch again.
            if (mCellList.isEmpty()) {
                checkFavoritesData()
            } else if (isFavUpdated) {
                mCatalogResult?.let { createCells(it, mExploreType?:"") }
            }
        }
    }

    private fun checkFavoritesData() {
        // This is null when the map has no entry for the current type.
        val currentFavForMe = (mFavoriteInfoWrap.data as Map<*, *>).get(mExploreType) as Collection<*>?

        if (currentFavForMe.isNullOrEmpty()) {
            mCellList = ArrayList()
            mCellListLive.postValue(Event(mCellList))
        } else {
            // If no user is signed in or the token task fails, nothing is posted and the cell list
            // keeps its old contents.
            FirebaseAuth.getInstance().currentUser?.getIdToken(false)
                    ?.addOnSuccessListener {
                        it.token?.let { token ->
                            val exploreIdList = (mFavoriteInfoWrap.data as Map<*, *>).get(mExploreType)
                                    as List<String>?
                                    ?: emptyList()
                            enqueueCatalogById(mExploreType?:"",token, exploreIdList)
                        }
                    }
        }


    }

    /**
     * type chooses which cell builder runs, while mExploreType chooses which request field gets
     * the ids.
     */
    private fun enqueueCatalogById(type:String,jwtToken: String, idList: List<String>) {
        launch {
            loader.postValue(Event(true))
            val apiResult = executeSafe {
                // Only the field matching the current type carries ids. For example, type workouts
                // with ids [a, b] sends workouts=[a, b] and foodrecipes=[].
                val request = ExploreCatalogByIdRequest(appPreference.getTrainerId(),
                        if (mExploreType == ExploreEntryType.WORKOUTS.value) idList else emptyList(),
                        foodrecipes = if (mExploreType == ExploreEntryType.FOOD_RECIPES.value) idList else emptyList())
                scheduleRepository.getCatalogByIds(jwtToken, request)
            }

            // A success with a null body hides the loader but posts no cells.
            if (apiResult is Result.Success) {
                loader.postValue(Event( false))
                apiResult.body?.let {
                    mCatalogResult = it
                    createCells(it,type)
                }
            } else if (apiResult is Result.Failure) {
                loader.postValue(Event( false))
                mCellList = ArrayList()
                mCellListLive.postValue(Event(mCellList))
            }

        }
    }

    /**
     * Any type other than these two leaves the cells unchanged.
     */
    private fun createCells(exploreCatalogByIdResponse: ExploreCatalogByIdResponse, type: String) {
        if (type == ExploreEntryType.WORKOUTS.value) {
            createWorkoutCell(exploreCatalogByIdResponse.workouts)
        } else if (type == ExploreEntryType.FOOD_RECIPES.value) {
            createRecipeCell(exploreCatalogByIdResponse.foodrecipes)
        }
    }

    private fun createRecipeCell(foodrecipes: List<ExploreRecipe>) {
        val cellItems = mutableListOf<ExploreFavoriteCell>()
        foodrecipes.forEach { recipe ->
            val subTitle = recipe.macros?.calories?.let {
                val foodCalories = recipe.macros?.let {
                    it.calories.roundToInt().toString()
                }?: ""
                app.getString(R.string.nutrition_avg_cals_no_goal, foodCalories)
            } ?: ""


            // A missing id becomes "", which also becomes the bookmark lookup key.
            val cell = ExploreFavoriteCell(recipe._id ?: "", ExploreEntryType.FOOD_RECIPES.value).also {
                it.title = recipe.title
                it.subTitle = subTitle
                it.imageUrl = recipe.thumbnail
                it.isBookmarkAllowed = true
                it.isBookmarked = checkBookmarkState(ExploreEntryType.FOOD_RECIPES.value, recipe._id ?: "")
            }
            cellItems.add(cell)

        }

        mCellList = cellItems
        mCellListLive.postValue(Event(cellItems))
    }

    private fun createWorkoutCell(workouts: List<ExploreWorkout>) {

        val cellItems = mutableListOf<ExploreFavoriteCell>()

        workouts.forEach { workout ->
            val minutes = getMinutes(workout.duration)
            // Only the first target area is turned into a tag label, and the result is null when
            // there is no area or no tag wrap.
            val taglist = TagsRepository.getTagWrap(TAGS.TARGETAREAS.value)?.valueOf(workout.target_area?.getOrNull(0))
            // When no tag is found, the subtitle is the time string followed by a trailing space.
            val subTitle = ProgressUtils.getTimeString(workout.duration ?: 0, true) + " " +
                    (taglist?.let { app.getString(R.string.bullet) + " " + it } ?: "")

            // The cell type is the workouts key under which the bookmark state is looked up and
            // toggled.
            val cell = ExploreFavoriteCell(workout._id ?: "", ExploreEntryType.WORKOUTS.value).also {
                it.title = workout.title
                it.subTitle = subTitle
                it.imageUrl = workout.thumbnail
                it.isBookmarkAllowed = true
                it.isBookmarked = checkBookmarkState(ExploreEntryType.WORKOUTS.value, workout._id ?: "")
            }
            cellItems.add(cell)

        }

        mCellList = cellItems
        mCellListLive.postValue(Event(cellItems))
    }

    /**
     * This is false when the type has no favorites list.
     */
    private fun checkBookmarkState(type: String, id: String): Boolean {
        return mFavoriteInfoWrap.data[type]?.contains(id) ?: false
    }

    private fun checkBookmarkEnable(cellItem: ExploreDataItemItems): Boolean {
        val validId = listOf(ExploreEntryType.WORKOUTS.value, ExploreEntryType.FOOD_RECIPES.value)
        // The item type is lowercased with the default locale before being matched against the two
        // bookmarkable types.
        return validId.contains(cellItem.type.toLowerCase(Locale.getDefault()))
    }

    /**
     * Removes the id if it is present and adds it otherwise, or puts a new single-item list when
     * the type has no entry. The casts expect the stored lists and map to be mutable. mCellList is
     * not rebuilt here.
     */
    fun toggleBookmark(id: String, type: String) {
        mFavoriteInfoWrap.data[type]?.let {
            if ((it as List<String>?)?.contains(id) == true) {
                (mFavoriteInfoWrap.data[type] as MutableList<String>).remove(id)
            } else {
                (mFavoriteInfoWrap.data[type] as MutableList<String>).add(id)
            }

        } ?: (mFavoriteInfoWrap.data as MutableMap<String, List<String>>).put(type, mutableListOf(id))

        AppInfoRepository.update(mFavoriteInfoWrap)

    }


    /**
     * Looks only at the cached catalog, so it returns null before any successful fetch or when no
     * recipe has this id.
     */
    fun getSelectedFood(id: String): Food? {
        mCatalogResult?.foodrecipes?.let {
            return it.filter { it._id == id }.firstOrNull()?.toExploreFood()
        }


        return null
    }


}
