/*
 * Runs one page of the trainer food or recipe search once a Firebase token request succeeds. A
 * coroutine on NutritionCategoryViewModel builds a JSON body from the query, trainer id, food type
 * and the given cursor, awaits the trainer food endpoint, and turns the reply into a Success or a
 * Failure, trying three error formats for failures. A Success stores the next cursor in the field
 * matching the type and query, appends the page to the accumulated trainer items and posts them
 * with separators. A Failure posts separators over an empty list.
 */
package com.seltafen.fitness.nutrition.vms

import com.seltafen.fitness.nutrition.FoodItemCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.model.errorresponse.DefaultErrorResponse
import com.seltafen.fitness.support.model.errorresponse.DynamicErrorResponse
import com.seltafen.fitness.support.model.errorresponse.JsonApiErrorResponse
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.data.FoodType
import com.seltafen.repository.model.search.FoodSearchResponse
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.GetTokenResult
import com.squareup.moshi.Moshi
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject
import timber.log.Timber
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * The request cursor comes in through the constructor, while the cursors read from the response
 * are written to view model fields.
 */
internal class TrainerFoodSearchListener(
    private val next: String, private val viewModel: NutritionCategoryViewModel,
    private val query: String,
    private val type: String
) : OnSuccessListener<GetTokenResult> {
    override fun onSuccess(result: GetTokenResult) {
        // Without a token nothing is requested and the loading state is left unchanged.
        result.token?.let { token ->
            viewModel.launch {
                // Holds only this page's cells; on failure it stays empty.
                val list = arrayListOf<Cell>()
                val json = JSONObject()
                // The query goes under "q" even when it is empty, which is the default browse case
                // handled below.
                json.put("q", query)
                // If the trainer id is null, JSONObject.put drops the "cid" key rather than
                // sending null.
                json.put("cid", viewModel.prefs.getTrainerId())

                // With no explicit type, the trainer's configured food search setting is sent
                // instead, and it may be null.
                if (type.isNotEmpty()) {
                    json.put("foodType", type)
                } else {
                    val foodSearch =
                        TrainerRepository.getTrainer()?.trainer?.features?.foodSearch
                    // A null foodSearch makes JSONObject.put remove the key, so the request then
                    // carries no foodType at all.
                    json.put("foodType", foodSearch)
                }

                // The cursor from the previous page is sent back as a JSON object, so it must be
                // valid JSON text; a blank value requests the first page.
                if (next.isNotBlank()) {
                    json.put("next", JSONObject(next))
                }

                // Example: query "oats", type "recipe" and a blank cursor give
                // {"q":"oats","cid":…,"foodType":"recipe"}.
                val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json.toString())

                val searchApi = viewModel.searchApi
                // The Firebase ID token is the first argument; awaiting happens inside the try
                // below.
                val deferred = searchApi.queryAsyncTrainerFood(
                    token,
                    body
                )
                // Typed with a nullable body because a successful response may carry none.
                val responseBodyResult: Result<FoodSearchResponse?> = try {
                    // await suspends until the call completes; a network error, or one thrown
                    // while reading the error body, goes to the outer catch.
                    val response = deferred.await()
                    if (response.isSuccessful) {
                        // The body may be null even on success; this is handled further down.
                        Result.Success(response.body(), response.code())
                    } else {
                        // Error body may follow any of three error formats; try each in turn
                        val errorString = response.errorBody()?.source()?.readUtf8()
                        Timber.e(errorString)
                        val moshi = Moshi.Builder().build()
                        val defaultErrorAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                        var message: String? = try {
                            defaultErrorAdapter.fromJson(errorString)?.message
                        } catch (e: Exception) {
                            null
                        }
                        val dynamicErrorAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                        // Stays null when the parse throws, which includes fromJson returning
                        // null, since !! then throws.
                        var dynamicMessage: String? = null
                        try {
                            dynamicMessage = dynamicErrorAdapter.fromJson(errorString)!!
                                .errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                        }
                        val jsonApiErrorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                        // Stays null when parsing fails; the parsed response is kept only for its
                        // errorList.
                        var jsonApiError: JsonApiErrorResponse? = null
                        try {
                            jsonApiError = jsonApiErrorAdapter.fromJson(errorString)
                        } catch (e: Exception) {
                        }
                        // JSON:API errors take priority and are keyed by their source parameter,
                        // with an empty key when no parameter is given.
                        val errorList = jsonApiError?.errorList
                        if (errorList != null) {
                            // Example: errors with parameter "q" and detail "too short", plus one
                            // without a source and detail "bad", give {"q" to "Too short", "" to
                            // "Bad"}.
                            Result.Failure(
                                RequestException(
                                    response.code(),
                                    errorList.associate { error ->
                                        (error.source?.parameter ?: "") to error.detail.capitalize()
                                    }
                                )
                            )
                        } else {
                            // A message from the default format wins over the joined dynamic
                            // messages, and both missing gives an empty message under an empty
                            // key.
                            if (message == null) {
                                // Example: no default message and dynamic errors {a:[x], b:[y]}
                                // give the message "x, y".
                                message = dynamicMessage
                            }
                            Result.Failure(RequestException(response.code(), mapOf("" to (message ?: ""))))
                        }
                    }
                } catch (e: Exception) {
                    // Common connectivity failures are not logged; every exception still becomes a
                    // Failure.
                    if (e !is UnknownHostException && e !is SocketException
                        && e !is SocketTimeoutException && e !is TimeoutException
                        && e !is ConnectException
                    ) {
                        Timber.tag("Network Request").e(e)
                    }
                    // The Failure carries the caught exception itself, not a RequestException.
                    Result.Failure(e)
                }

                if (responseBodyResult is Result.Success) {
                    // Loading ends before the body check, so an empty body still clears it.
                    viewModel.loading.postValue(false)

                    // A successful response with no body ends the coroutine here, so no list is
                    // posted and earlier items stay as they are.
                    val trainerFoodSearchResponse = responseBodyResult.body ?: return@launch

                    // Recipe paging keeps separate cursors for the default browse (empty query)
                    // and a typed search, so each can resume on its own.
                    if (type == FoodType.RECIPE.value) {
                        if (query.isEmpty()) {
                            // Example: a recipe browse with an empty query stores next's string in
                            // recipeDefaultNextQuery; a missing next stores null and overwrites
                            // the earlier cursor.
                            viewModel.recipeDefaultNextQuery = trainerFoodSearchResponse.next?.toString()
                        } else {
                            viewModel.recipeNextQuery = trainerFoodSearchResponse.next?.toString()
                        }
                    } else {
                        // Here too a missing next stores null, replacing whatever cursor was kept
                        // before.
                        viewModel.trainerFoodNextQuery = trainerFoodSearchResponse.next?.toString()
                        // A null cursor means no more pages for trainer food, and the search query
                        // is cleared.
                        if (viewModel.trainerFoodNextQuery == null) {
                            viewModel.searchQuery = ""
                        }
                    }

                    // Each returned item becomes one FoodItemCell under the view model's current
                    // category; a null refName becomes an empty string.
                    list.addAll(trainerFoodSearchResponse.foodItems.map {
                        FoodItemCell(
                            it.refName.orEmpty(),
                            viewModel.category,
                            it,
                            null
                        )
                    })

                    // Only the default browse (empty query) results are kept as browse items for
                    // reuse.
                    if (query.isEmpty()) {
                        // The check looks only at query, not type, so any empty-query search,
                        // whatever its type, adds to browseRecipeDefaultItems.
                        viewModel.browseRecipeDefaultItems.addAll(list.filterIsInstance<FoodItemCell>())
                    }

                    // Results are appended, not replaced, so later pages extend earlier ones; the
                    // whole accumulated list is posted.
                    viewModel.trainerFoodSearchItems.addAll(list.filterIsInstance<FoodItemCell>())
                    viewModel.trainerFoodSearchCells.postValue(viewModel.withSeparators(viewModel.trainerFoodSearchItems))
                } else if (responseBodyResult is Result.Failure) {
                    // Loading ends on failure as well; the accumulated trainerFoodSearchItems are
                    // not cleared, so a later success re-posts them with the new pages.
                    viewModel.loading.postValue(false)
                    // On failure an empty list is posted, which replaces what is shown with only
                    // separators applied to nothing.
                    viewModel.trainerFoodSearchCells.postValue(viewModel.withSeparators(list))
                }
            }
        }
    }
}
