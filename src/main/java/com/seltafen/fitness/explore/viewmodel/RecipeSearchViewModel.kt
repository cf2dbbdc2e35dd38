/*
 * Loads a paged list of recipe search results from a catalog endpoint and turns them into display
 * cells for an explore screen. setExploreData and searchData reset paging and bump a generation
 * counter, then fetchData gets the signed-in user's ID token, posts a JSON page request and, on
 * success, adds the results to mResponse and, through createCells, to mCellList. A generation
 * check drops responses from a superseded search, while the loading flag and nextPage stop
 * overlapping requests and further ones after an empty page. Failures only hide the loader.
 * getSelectedFood looks up a loaded result by its ID.
 */
package com.seltafen.fitness.explore.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.ExploreFavoriteCell
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.extension.toCommaReadableValue
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.model.errorresponse.DefaultErrorResponse
import com.seltafen.fitness.support.model.errorresponse.DynamicErrorResponse
import com.seltafen.fitness.support.model.errorresponse.JsonApiErrorResponse
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.api.SearchApi
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.FetchCatalogStoreType
import com.seltafen.repository.data.FetchCatalogType
import com.seltafen.repository.data.Food
import com.seltafen.repository.data.FoodType
import com.seltafen.repository.model.search.RecipeSearchData
import com.seltafen.repository.model.search.RecipeSearchResponse
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.auth.FirebaseAuth

import com.squareup.moshi.Moshi

import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import kotlin.math.roundToInt

class RecipeSearchViewModel(
    val app: Application,
    val appPreference: AppPreference,
    val searchApi: SearchApi
) : BaseScopeViewModel(app) {

    /**
     * Emits true only when a first page starts loading, and false when a request ends, fails or
     * cannot get a token.
     */
    val loader = MutableLiveData<Event<Boolean>>()
    var mExploreType: String? = null
    /**
     * Zero means the next response replaces the lists instead of appending to them; -1 means an
     * empty page arrived, so fetchData does nothing until searchData resets it.
     */
    private var nextPage = 0
    var mResponse: MutableList<RecipeSearchData>? = mutableListOf()
    var mCellList: MutableList<ExploreFavoriteCell> = mutableListOf()
    val mCellListLive = MutableLiveData<Event<List<ExploreFavoriteCell>>>()
    private var searchQuery = ""
    /**
     * True while a request is in flight, so repeated fetchData calls, such as paging triggers, do
     * not start a second request.
     */
    @Volatile
    private var loading = false
    /**
     * Each request captures this value, and its results and loader updates are ignored if a newer
     * search has changed it in the meantime.
     */
    @Volatile
    private var generation = 0

    fun setExploreData(type: String) {
        mExploreType = type
        searchData("")
    }

    fun searchData(query: String) {
        searchQuery = query
        // Clearing the flag lets the new search start even while an older request runs; that older
        // request hits the generation check before it resets loading, so it cannot disturb the new
        // one.
        generation++
        loading = false
        nextPage = 0
        fetchData()
    }

    /**
     * The default keeps paging calls on the last searched query.
     */
    fun fetchData(query: String = searchQuery) {
        if (nextPage == -1 || loading) return
        val requestGeneration = generation
        // Only the first page shows the loader, so later pages load without it.
        if (nextPage == 0) {
            loader.postValue(Event(true))
        }
        // With no signed-in user or no token, nothing is sent and the loader is hidden.
        FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.addOnSuccessListener { r ->
            val token = r.token
            if (token == null && requestGeneration == generation) loader.postValue(Event(false))
            // Loading is checked again because the token arrives asynchronously, and two fetchData
            // calls made before the first callback can both pass the earlier check.
            if (token != null && !loading && requestGeneration == generation) {
                loading = true
                launch {
                    val jsonObject = JSONObject()
                    jsonObject.put("cid", appPreference.getTrainerId())
                    jsonObject.put("type", FetchCatalogType.FOODRECIPES.value)
                    jsonObject.put("storeKey", FetchCatalogStoreType.FOODRECIPES.value)
                    jsonObject.put("dtype", JSONArray(arrayListOf("recipe")))
                    // Zero-based page index, with 15 items requested per page.
                    jsonObject.put("pg", nextPage)
                    jsonObject.put("n", 15)
                    jsonObject.put("q", query)
                    val requestBody = RequestBody.create(
                        "application/json; charset=utf-8".toMediaTypeOrNull(), jsonObject.toString()
                    )

                    val result: Result<RecipeSearchResponse> = try {
                        val response = searchApi.fetchCatalogRecipe(
                            token,
                            requestBody
                        ).await()
                        if (response.isSuccessful) {
                            Result.Success(response.body(), response.code())
                        } else {
                            val errorString = response.errorBody()?.source()?.readUtf8()
                            Timber.e(errorString)
                            val moshi = Moshi.Builder().build()
                            // The error body may use any of the three known error formats
                            val defaultMessage = try {
                                moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorString)?.message
                            } catch (e: Exception) {
                                null
                            }
                            val dynamicMessage = try {
                                moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorString)
                                    ?.errors?.values?.flatten()?.joinToString(", ")
                            } catch (e: Exception) {
                                null
                            }
                            val jsonApiError = try {
                                moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorString)
                            } catch (e: Exception) {
                                null
                            }
                            // JSON:API errors take precedence: each maps its source parameter, or
                            // an empty key, to its capitalized detail, and a repeated parameter
                            // keeps the last detail. Otherwise one empty-keyed entry carries the
                            // default message, else the dynamic messages joined by commas, else an
                            // empty string.
                            val errorList = jsonApiError?.errorList
                            if (errorList != null) {
                                Result.Failure(
                                    RequestException(
                                        response.code(),
                                        errorList.associate { (it.source?.parameter ?: "") to it.detail.capitalize() }
                                    )
                                )
                            } else {
                                Result.Failure(
                                    RequestException(
                                        response.code(),
                                        mapOf("" to (defaultMessage ?: dynamicMessage ?: ""))
                                    )
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // Connectivity problems are expected and not logged
                        if (e !is UnknownHostException && e !is SocketException &&
                            e !is SocketTimeoutException && e !is TimeoutException &&
                            e !is ConnectException
                        ) {
                            Timber.tag("Network Request").e(e)
                        }
                        // Any thrown exception, logged or not, becomes a failure result.
                        Result.Failure(e)
                    }

                    // A response for an earlier query is dropped.
                    if (requestGeneration != generation) return@launch
                    // Cleared only for the current generation, after the stale check above.
                    loading = false

                    when(result) {
                        is Result.Failure -> {
                            loader.postValue(Event(false))
                        }
                        is Result.Success -> {
                            loader.postValue(Event(false))
                            result.body?.let {
                                // nextPage still holds the page just requested, since it advances
                                // only below, so page 0 replaces mResponse while later pages
                                // append to it.
                                if (nextPage == 0) {
                                    mResponse?.clear()
                                    mResponse?.addAll(it.data)
                                } else {
                                    mResponse?.addAll(it.data)
                                }

                                // Must run before nextPage advances, because createCells also
                                // checks for page 0 to clear mCellList.
                                createCells(it.data)

                                // After pages 0 and 1 return items, nextPage is 2; an empty page
                                // then sets it to -1 and ends paging.
                                if (it.data.isEmpty()) {
                                    nextPage = -1
                                } else {
                                    nextPage = nextPage.plus(1)
                                }
                            }
                        }
                    }
                }
            }
        }?.addOnFailureListener { if (requestGeneration == generation) loader.postValue(Event(false)) }
            ?: loader.postValue(Event(false))
    }

    private fun createCells(data: List<RecipeSearchData>) {
        if (nextPage == 0) mCellList.clear()
        data.forEach { item ->
            val tMacros = item.recipe.tMacros
            // Calories are rounded to the nearest whole number, so 249.6 becomes 250, before
            // formatting; recipes without macros get an empty subtitle.
            val cals = if (tMacros != null) {

                app.getString(
                    R.string.nutrition_avg_cals_no_goal,
                    (tMacros.calories.roundToInt().toCommaReadableValue() ?: "")
                )
            } else ""

            // A result without an ID gets an empty ID.
            mCellList.add(ExploreFavoriteCell(item.id ?: "", ExploreEntryType.FOOD_RECIPES.value).also {
                it.title = item.recipe.title
                it.subTitle = cals
                it.imageUrl = item.recipe.thumbnail
            })
        }
        // The whole accumulated list is posted, not just the new page.
        mCellListLive.postValue(Event(mCellList))
    }

    /**
     * Returns the recipe of the first loaded result with this ID, after writing the result's ID
     * and the recipe source type onto that stored recipe; returns null when no loaded result
     * matches.
     */
    fun getSelectedFood(exploreId: String): Food? {
        val food = mResponse?.firstOrNull { it.id == exploreId }
        food?.let {
            it.recipe.id = it.id
            it.recipe.sourceType = FoodType.RECIPE.value
        } ?: return null
        return food.recipe
    }
}
