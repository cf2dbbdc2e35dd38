/*
 * Runs one page of the all-foods or barcode search once a Firebase token request succeeds. The
 * listener launches a coroutine on NutritionCategoryViewModel that builds a JSON body from the
 * query and the model's stored cursor, awaits the search API, and turns the reply into a Success
 * or a Failure. A Failure carries either the exception or a RequestException whose messages are
 * keyed by request parameter. A Success updates the model's cursor, search query and accumulated
 * items and posts them with separators; a Failure posts an empty cell list. Loading is switched
 * off for either result.
 */
package com.seltafen.fitness.nutrition.vms

import com.seltafen.fitness.nutrition.FoodItemCell
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.model.errorresponse.DefaultErrorResponse
import com.seltafen.fitness.support.model.errorresponse.DynamicErrorResponse
import com.seltafen.fitness.support.model.errorresponse.JsonApiErrorResponse
import com.seltafen.fitness.ui.cell.Cell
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
 * isBarcode decides whether query is sent as a barcode under "upc" or as text under "q"; the
 * cursor is read from the model, not passed in.
 */
internal class AllFoodSearchListener(
    private val model: NutritionCategoryViewModel,
    private val isBarcode: Boolean,
    private val query: String
) : OnSuccessListener<GetTokenResult> {
    /**
     * result.token is nullable in the token API, which is why it is checked before anything else.
     */
    override fun onSuccess(result: GetTokenResult) {
        // Without a token no request is made and loading is never reset.
        val token = result.token ?: return
        model.launch {
            // Holds only this page's cells; on failure it stays empty, and that empty list is what
            // gets posted.
            val cellList = mutableListOf<Cell>()
            // Example: a text query "oats" with no stored cursor gives {"q":"oats"}; a barcode
            // query puts the same value under "upc" instead.
            val input = JSONObject()
            if (isBarcode) {
                input.put("upc", query)
            } else {
                input.put("q", query)
            }
            // Pagination: the stored cursor string is re-parsed into an object so the server
            // receives it as nested JSON rather than a quoted string.
            model.allFoodNextQuery?.let { input.put("next", JSONObject(it)) }
            val requestBody: RequestBody = RequestBody.create(
                "application/json; charset=utf-8".toMediaTypeOrNull(),
                input.toString()
            )
            // The Firebase ID token goes to the search API as its first argument.
            val call = model.searchApi.queryAsync(token, requestBody)
            val response = try {
                // await suspends until the call completes; an exception from it, or one thrown
                // while reading the error body, is caught by the outer catch.
                val response = call.await()
                if (response.isSuccessful) {
                    // Success keeps the body even when it is null; that case is handled after the
                    // result is built.
                    Result.Success(response.body(), response.code())
                } else {
                    // The error body is read once as UTF-8 text, and that one string feeds all
                    // three parses; it is null when there is no error body.
                    val error = response.errorBody()?.source()?.readUtf8()
                    Timber.e(error)

                    // Try each known error format; a parse failure just yields null
                    val moshi = Moshi.Builder().build()
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val defaultErrorResponse = try {
                        defaultAdapter.fromJson(error)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorResponse = try {
                        // A null parse result throws here and is caught, so it falls through to
                        // null like any other parse failure.
                        dynamicAdapter.fromJson(error)!!.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    // A failed parse and a body without an error list both leave this null and
                    // send control to the fallback. Example: errors with parameter "q" and detail
                    // "too short", plus one with no source and detail "bad", become {"q" to "Too
                    // short", "" to "Bad"}.
                    val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorResponse = try {
                        jsonApiAdapter.fromJson(error)
                    } catch (e: Exception) {
                        null
                    }?.errorList
                    // JsonApi Error Response
                    if (jsonApiErrorResponse != null) {
                        // JSON:API errors take precedence; each is keyed by its source parameter,
                        // or an empty key when it has none, so duplicate parameters keep only the
                        // last detail.
                        Result.Failure(RequestException(response.code(), jsonApiErrorResponse.associate { it.source?.parameter.orEmpty() to it.detail.capitalize() }))
                    } else {
                        // Otherwise the default message wins over the joined dynamic errors; if
                        // neither parsed, the failure carries an empty message under an empty key.
                        Result.Failure(
                            RequestException(
                                response.code(),
                                mapOf("" to (defaultErrorResponse ?: dynamicErrorResponse ?: ""))
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                // Connectivity errors are expected offline and are not logged; every exception
                // still becomes a Failure.
                when (e) {
                    is UnknownHostException, is SocketException, is SocketTimeoutException, is TimeoutException, is ConnectException -> Unit
                    else -> Timber.tag("Network Request").e(e)
                }
                // The Failure carries the caught exception itself rather than a RequestException.
                Result.Failure(e)
            }

            when (response) {
                is Result.Success -> {
                    // Loading is switched off before the body check, so an empty body still ends
                    // the loading state.
                    model.loading.postValue(false)
                    // An empty body ends the coroutine with no cells posted.
                    val items = response.body ?: return@launch

                    // A non-null next cursor is kept as its JSON string and sent back as "next" on
                    // the following call; without one the search query is cleared and the previous
                    // cursor is left as is.
                    model.allFoodNextQuery = if (items.next != null) {
                        items.next.toString()
                    } else {
                        model.searchQuery = ""
                        model.allFoodNextQuery
                    }
                    // Each returned item becomes one FoodItemCell under the model's current
                    // category; a null refName becomes an empty string.
                    items.foodItems.forEach {
                        it.rectify()
                        cellList.add(
                            FoodItemCell(it.refName.orEmpty(), model.category, it, null)
                        )
                    }

                    // Results accumulate across pages, so each page re-posts the whole list with
                    // separators.
                    model.allFoodSearchItems.addAll(cellList.filterIsInstance<FoodItemCell>())
                    model.allFoodSearchCells.postValue(model.withSeparators(model.allFoodSearchItems))
                }
                is Result.Failure -> {
                    // The accumulated allFoodSearchItems are left untouched here, so a later
                    // success re-posts them together with the new pages.
                    model.loading.postValue(false)
                    // On failure the list posted is always empty, clearing any cells shown.
                    model.allFoodSearchCells.postValue(cellList)
                }
            }
        }
    }
}
