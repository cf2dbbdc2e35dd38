/*
 * Declares Retrofit POST calls for food search, trainer food search, recipe browsing, food details
 * and catalog fetches. Every call sends the fb-token header and a caller-built RequestBody. Each
 * returns a Deferred Response, with the body type fixed per method.
 */
package com.seltafen.repository.api

import com.seltafen.repository.model.search.FoodDetailResponse
import com.seltafen.repository.model.search.FoodSearchResponse
import com.seltafen.repository.model.search.RecipeSearchResponse
import com.seltafen.repository.model.search.WorkoutSearchResponse

import kotlinx.coroutines.Deferred

import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface SearchApi {

    @POST("rpc/foodSearch")
    fun queryAsync(
        @Header("fb-token") token: String,
        @Body body: RequestBody
    ): Deferred<Response<FoodSearchResponse>>

    @POST("rpc/trainerFoodSearch")
    fun queryAsyncTrainerFood(
        @Header("fb-token") token: String,
        @Body body: RequestBody
    ): Deferred<Response<FoodSearchResponse>>

    /**
     * The result is typed as a JSONObject, so how it is read depends on the converter configured
     * for Retrofit.
     */
    @POST("rpc/browsableRecipes")
    fun queryRecipes(
        @Header("fb-token") token: String,
        @Body body: RequestBody
    ): Deferred<Response<JSONObject>>

    @POST("rpc/foodDetails")
    fun foodDetail(
        @Header("fb-token") token: String,
        @Body body: RequestBody
    ): Deferred<Response<FoodDetailResponse>>

    /**
     * This call shares its route with fetchCatalogWorkout. The request body picks the catalog, and
     * the caller must pair it with the matching method so the response parses as
     * RecipeSearchResponse.
     */
    @POST("rpc/fetchCatalog")
    fun fetchCatalogRecipe(
        @Header("fb-token") token: String,
        @Body body: RequestBody
    ): Deferred<Response<RecipeSearchResponse>>

    /**
     * This call uses the same route as fetchCatalogRecipe, but the response is parsed as
     * WorkoutSearchResponse.
     */
    @POST("rpc/fetchCatalog")
    fun fetchCatalogWorkout(
        @Header("fb-token") token: String,
        @Body body: RequestBody
    ): Deferred<Response<WorkoutSearchResponse>>
}
