/*
 * Declares Retrofit GET calls for food search and food detail. The API key travels as a query
 * parameter on every call.
 */
package com.seltafen.repository.api

import com.seltafen.repository.model.fdc.FoodDetails
import com.seltafen.repository.model.fdc.FoodSearchResult

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface FDCApi {
    /**
     * Paging is caller-driven through pageSize and pageNumber. The result is a plain Call, which
     * the caller runs with execute or enqueue.
     */
    @GET("fdc/v1/foods/search")
    fun queryAsync(
        @Query("query") query: String,
        @Query("api_key") apiKey: String,
        @Query("dataType") dataType: String,
        @Query("pageSize") pageSize: Int,
        @Query("pageNumber") pageNumber: Int
    ): Call<FoodSearchResult>

    @GET("fdc/v1/food/{id}")
    fun getAsync(
        @Path("id") id: String,
        @Query("api_key") apiKey: String
    ): Call<FoodDetails>
}
