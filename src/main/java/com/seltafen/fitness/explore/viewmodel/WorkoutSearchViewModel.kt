/*
 * Loads workout search results page by page from a catalog search endpoint and publishes them as
 * explore cells through LiveData. searchData resets paging, bumps a generation counter and calls
 * fetchData. fetchData gets a Firebase ID token, posts a JSON filter body, and on success passes
 * the results to createCells and advances nextPage. A loading flag and the generation counter
 * together keep one request in flight and drop responses from an earlier search. endRequest clears
 * the flag and hides the loader only for the current generation.
 */
package com.seltafen.fitness.explore.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.ExploreFavoriteCell
import com.seltafen.fitness.modules.progress.ProgressUtils
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.utils.getMinutes
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.api.SearchApi
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.FetchCatalogStoreType
import com.seltafen.repository.data.FetchCatalogType
import com.seltafen.repository.model.search.WorkoutSearchData
import com.seltafen.repository.model.search.WorkoutSearchResponse
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.toberemoved.TAGS
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class WorkoutSearchViewModel(val app: Application, val appPreference: AppPreference, val searchApi: SearchApi) :
    BaseScopeViewModel(app) {
    /**
     * Emits true when the first page of a search starts loading, and false when a request of the
     * current search ends.
     */
    val loader = MutableLiveData<Event<Boolean>>()
    /**
     * Accumulates cells across pages of one query. It is cleared when page 0 results arrive.
     */
    var mCellList: MutableList<ExploreFavoriteCell> = mutableListOf()
    val mCellListLive = MutableLiveData<Event<List<ExploreFavoriteCell>>>()
    var mExploreType: String? = null
    // -1 marks that no more pages are left to load
    internal var nextPage = 0
    private var searchQuery:String = ""
    // True while a page request is in flight, so only one page is requested at a time.
    private var loading = false
    // Changes with every new search, so responses for an earlier search can be told apart.
    private var searchGeneration = 0

    /**
     * Make the network call to load the data
     */
    fun setExploreData(type: String) {
        this.mExploreType = type
        // An empty query resets paging and loads the first page.
        searchData("")

    }


    /**
     * Clears loading and bumps the generation before fetching. A request still in flight for the
     * previous query is then ignored when it returns, and the new fetch is not blocked by it.
     */
    fun searchData(query: String) {
        searchQuery = query
        nextPage = 0
        searchGeneration++
        loading = false
        fetchData()
    }


    /**
     * Called again with no argument to load the next page of the current query.
     */
    fun fetchData(query: String = searchQuery) {
        // Paging has ended for this query, or a page is already loading; searchData must be called
        // to start over.
        if (nextPage == -1 || loading)
            return
        loading = true
        // Captured so that every callback below can tell whether a newer search started meanwhile.
        val generation = searchGeneration

        // Only the first page of a search shows the loader. Later pages load without it.
        if (nextPage == 0)
            loader.postValue(Event(true))

        // With no signed-in user or no token, nothing is requested and the loader is hidden.
        FirebaseAuth.getInstance().currentUser?.let {
            // With false, Firebase returns the cached token unless it has expired.
            it.getIdToken(false)?.addOnSuccessListener {
                it.token?.let { idToken ->
                    launch {


                        val filterJson: JSONObject = JSONObject()

                        // create request body.
                        filterJson.put("cid", appPreference.getTrainerId())
                        filterJson.put("type", FetchCatalogType.WORKOUTS.value)
                        filterJson.put("storeKey", FetchCatalogStoreType.WORKOUTS.value)
                        // Only one request runs at a time, so the page number cannot change before
                        // its response arrives.
                        filterJson.put("pg", nextPage)
                        // Page size requested per call.
                        filterJson.put("n", 15)
                        filterJson.put("q", query)


                        val body =
                            RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), filterJson.toString())

                        val res: Result<WorkoutSearchResponse?> =
                            executeSafe {
                                searchApi.fetchCatalogWorkout(
                                    idToken,
                                    body
                                )
                            }
                        // A stale response returns without touching loading or the loader, because
                        // the newer search now owns both.
                        if (generation != searchGeneration)
                            return@launch
                        when (res) {
                            is Result.Success -> {
                                // Clears loading before createCells runs. nextPage is updated
                                // after createCells, so createCells still sees the page number
                                // that was just loaded.
                                endRequest(generation)
                                res.body?.let { response ->
                                    createCells(response.data)

                                    // For example, a non-empty page 0 moves nextPage to 1. An
                                    // empty page sets -1, so later fetchData calls return at once
                                    // until searchData runs.
                                    if (response.data.isEmpty())
                                        nextPage = -1
                                    else
                                        nextPage += 1
                                }
                            }

                            is Result.Failure -> {
                                endRequest(generation)
                            }
                        }
                    }
                } ?: endRequest(generation)
            }?.addOnFailureListener { endRequest(generation) }
        } ?: endRequest(generation)
    }

    /**
     * Ignores calls from an earlier generation, so an old request cannot hide the loader or
     * unblock paging for the current search.
     */
    private fun endRequest(generation: Int) {
        if (generation != searchGeneration)
            return
        loading = false
        loader.postValue(Event(false))
    }


    /**
     * Create new cells from the API response
     */
    internal fun createCells(data: List<WorkoutSearchData>) {
        // nextPage still holds the page just loaded, so page 0 replaces the old cells and later
        // pages append to them.
        if (nextPage == 0)
            mCellList.clear()
        data.forEach { viewItem ->
            val  duration = getMinutes(viewItem.workout.duration).toInt()
            // Looks up only the first target area. A missing area or tag gives null, and the
            // subtitle then has no bullet part.
            val  tag = TagsRepository.getTagWrap(TAGS.TARGETAREAS.value)?.valueOf(viewItem.workout.target_area?.getOrNull(0))
            // Builds the subtitle as the duration text, then a space, then optionally a bullet and
            // the tag.
            var time = ProgressUtils.getTimeString(
                viewItem.workout.duration ?: 0, true
            ) + " " + (tag?.let {
                app.getString(R.string.bullet) + " " + it
            } ?: "")

            mCellList.add(
                ExploreFavoriteCell(
                    viewItem.id ?: "",
                    viewItem.workout.dtype ?: ExploreEntryType.WORKOUTS.value
                ).apply {
                    title = viewItem?.workout?.title
                    subTitle = time
                    imageUrl = viewItem.workout?.thumbnail
                }
            )
        }

        // Posts the whole accumulated list, not just the new page.
        mCellListLive.postValue(Event(mCellList))
    }


}
