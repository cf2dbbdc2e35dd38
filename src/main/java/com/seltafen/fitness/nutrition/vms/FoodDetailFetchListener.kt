/*
 * Fetches the full details of one food once a Firebase token request succeeds and merges them into
 * the food detail screen. A coroutine on FoodDetailViewModel posts a JSON lookup to the food
 * detail endpoint and turns the reply into a Success or a Failure, trying three error formats for
 * failures. On success, if the current cells hold an AddServingCell, its servings are merged with
 * the fetched ones and the food is updated according to its kind. Document, ingredient and step
 * cells are then added, and the nutrition cell gets the fetched macros. The rebuilt list and the
 * serving cell are posted, and libraryFoodLD gets the fetched item, or null on failure.
 */
package com.seltafen.fitness.nutrition.vms

import com.seltafen.fitness.nutrition.AddServingCell
import com.seltafen.fitness.nutrition.NutritionInfoCell
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.model.errorresponse.DefaultErrorResponse
import com.seltafen.fitness.support.model.errorresponse.DynamicErrorResponse
import com.seltafen.fitness.support.model.errorresponse.JsonApiErrorResponse
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.layoutCells.HeaderCell
import com.seltafen.repository.components.UserFoodItemWrap
import com.seltafen.repository.data.ExploreFood
import com.seltafen.repository.data.Serving
import com.seltafen.repository.model.search.FoodDetailResponse
import com.seltafen.repository.model.search.SearchFoodItem
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.GetTokenResult
import com.squareup.moshi.Moshi
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject
import timber.log.Timber

/**
 * The listener keeps no state of its own; every outcome is written to the view model's cellLD,
 * cellUpdateLD and libraryFoodLD.
 */
@Suppress("UNCHECKED_CAST")
internal class FoodDetailFetchListener(
    private val viewModel: FoodDetailViewModel,
    private val isTrainerFood: Boolean,
    private val id: String,
    private val type: String
) : OnSuccessListener<GetTokenResult> {
    /**
     * GetTokenResult.token is nullable even when the token task succeeds, hence the null check
     * below.
     */
    override fun onSuccess(tokenResult: GetTokenResult) {
        val token = tokenResult.token

        // Without a token no request is sent and no live data is posted, so observers see nothing.
        if (token != null) {
            // The coroutine belongs to the view model's scope, so it stops when that scope is
            // cancelled.
            viewModel.launch {
                val jsonObject = JSONObject().apply {
                    // Trainer foods are looked up by "tid", all others by "id"; the other fields
                    // are sent either way.
                    if (isTrainerFood) put("tid", id)
                    else put("id", id)
                    // cid is the trainer id from preferences; if that value is null,
                    // JSONObject.put drops the key rather than sending null.
                    put("cid", viewModel.prefs.getTrainerId())
                    put("type", type)
                }
                // Example: a trainer food "abc" of type "recipe" is sent as
                // {"tid":"abc","cid":…,"type":"recipe"}, the JSONObject's compact string form.
                val body = RequestBody
                    .create("application/json; charset=utf-8".toMediaTypeOrNull(), "$jsonObject")

                // The Firebase ID token is the first argument; the returned call is awaited inside
                // the try, so any failure becomes a Failure result.
                val request = viewModel.searchApi.foodDetail(token, body)
                val result = try {
                    // await suspends until the call completes; a network error, or one thrown
                    // while reading the error body, goes to the catch below.
                    val response = request.await()
                    if (!response.isSuccessful) {
                        // The error body is read once here and parsed three ways below, since its
                        // shape is not known in advance.
                        val errorBody = response.errorBody()?.source()?.readUtf8()
                        Timber.e(errorBody)
                        @Suppress("BlockingMethodInNonBlockingContext")
                        val moshi = Moshi.Builder().build()
                        // The default format contributes only its message field, which may itself
                        // be null.
                        val defaultErrorString = moshi
                            .adapter(DefaultErrorResponse::class.java)
                            .let {
                                @Suppress("TooGenericExceptionCaught")
                                try {
                                    // Each parse is wrapped on its own so that a body in another
                                    // shape yields null instead of ending the error handling.
                                    it.fromJson(errorBody)?.message
                                } catch (e: Exception) {
                                    null
                                }
                            }
                        val dynamicErrorString = moshi
                            .adapter(DynamicErrorResponse::class.java)
                            .let {
                                @Suppress("TooGenericExceptionCaught")
                                try {
                                    // Joins every message of every field into one string, for
                                    // example {a:[x,y],b:[z]} gives "x, y, z".
                                    it.fromJson(errorBody)!!.errors.values.flatten().joinToString(
                                        ", "
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            }
                        // Only the errorList of the parsed JSON:API response is used; a failed
                        // parse or a missing list sends control to the fallback.
                        val jsonApiErrorResponse = moshi
                            .adapter(JsonApiErrorResponse::class.java)
                            .let {
                                @Suppress("TooGenericExceptionCaught")
                                try {
                                    it.fromJson(errorBody)
                                } catch (e: Exception) {
                                    null
                                }
                            }
                        // A JSON:API error list wins; each error is keyed by its source parameter,
                        // or "" when it has none.
                        jsonApiErrorResponse?.errorList?.let {
                            // Example: errors with parameter "id" and detail "not found", plus one
                            // with no source and detail "bad", give {"id" to "Not found", "" to
                            // "Bad"}; repeated parameters keep the last detail.
                            Result.Failure(
                                RequestException(response.code(), it.associate { error ->
                                    (error.source?.parameter ?: "") to error.detail.capitalize()
                                })
                            )
                        } ?: run {
                            // Otherwise a single entry under "" carries the default message, else
                            // the dynamic one, else an empty string.
                            Result.Failure(
                                RequestException(
                                    response.code(),
                                    mapOf("" to (defaultErrorString ?: dynamicErrorString ?: ""))
                                )
                            )
                        }
                    } else {
                        // Success keeps the body even when it is null, which is why the food item
                        // is read with safe calls below.
                        @Suppress("UNCHECKED_CAST")
                        Result.Success(response.body(), response.code())
                    }
                } catch (e: Exception) {
                    // isInstance also matches subclasses, so any subtype of these classes is left
                    // unlogged as well.
                    val networkExceptions = listOf(
                        UnknownHostException::class.java,
                        SocketException::class.java,
                        SocketTimeoutException::class.java,
                        TimeoutException::class.java,
                        ConnectException::class.java
                    )

                    // Network failures are expected offline and are not logged; any other
                    // exception is logged, and both become a Failure.
                    if (!networkExceptions.any { it.isInstance(e) }) {
                        Timber.tag("Network Request").e(e)
                    }
                    // The Failure wraps the caught exception itself, not a RequestException.
                    Result.Failure(e)
                }

                // A Success whose body or foodItem is null falls through both branches and posts
                // nothing, not even null to libraryFoodLD.
                if (result is Result.Success) {
                    val foodItem = result.body?.foodItem

                    foodItem?.let {
                        // Cells are rebuilt only when a serving cell is already shown;
                        // libraryFoodLD is posted regardless.
                        val list = viewModel.cellLD.value
                        list?.let {
                            // Only the first AddServingCell is merged; when none is present the
                            // list is left as it is.
                            val addServingCell = (list.filterIsInstance<AddServingCell>()).firstOrNull()
                            addServingCell?.let {
                                // A LinkedHashSet keeps server servings first and drops duplicates
                                // already in the cell.
                                val serving = LinkedHashSet<Serving>()
                                // Each server option is copied into a new Serving with id, label
                                // and size; a null servingOption adds none, leaving just the
                                // cell's own servings.
                                foodItem.servingOption?.forEach { serv ->
                                    serving.add(
                                        Serving(
                                            serv.id,
                                            serv.label,
                                            serv.servingSize
                                        )
                                    )
                                }

                                // Existing servings go in after the server ones. A LinkedHashSet
                                // keeps the first of two equal entries, with equality judged by
                                // Serving's equals and hashCode. Example: server [A, B] and cell
                                // [B, C] give [A, B, C].
                                serving.addAll(addServingCell.list)
                                dump("Hash List $serving")
                                val cellList = ArrayList<Cell>()
                                // Works on a copy so the new list is posted whole instead of the
                                // live value being changed in place.
                                viewModel.cellLD.value?.let { cellList.addAll(it) }
                                // Is -1 when no HeaderCell is present, and that value is passed to
                                // the update methods as is.
                                val indexOfHeaderCell =
                                    cellList.indexOfFirst { cell -> cell is HeaderCell }

                                // Each food kind merges the fetched details differently; the
                                // search and explore paths also get the header index to place
                                // cells.
                                when (val newFoodItem = addServingCell.food) {
                                    is SearchFoodItem -> {
                                        viewModel.updateSearchFoodItem(
                                            newFoodItem,
                                            foodItem,
                                            indexOfHeaderCell,
                                            cellList,
                                            addServingCell,
                                            serving
                                        )
                                    }
                                    is UserFoodItemWrap -> {
                                        // A user food has the fetched ingredients in both
                                        // versions, its steps and its document copied onto it
                                        // directly; this branch leaves cellList as it is.
                                        newFoodItem.ingredients = foodItem.ingredients
                                        newFoodItem.ingredientsV2 = foodItem.ingredientsv2
                                        newFoodItem.steps = foodItem.steps
                                        newFoodItem.document = foodItem.document
                                    }
                                    is ExploreFood -> {
                                        // Unlike the search path, the explore update is not given
                                        // the merged servings; they reach the cell only through
                                        // the assignment further down.
                                        viewModel.updateExploreFoodItem(newFoodItem, foodItem, cellList, indexOfHeaderCell, addServingCell)
                                    }
                                }

                                // Found after the per-type update, which may have inserted cells
                                // above the serving cell.
                                val servingCellIndex =
                                    cellList.indexOfFirst { cell -> cell is AddServingCell }
                                addServingCell.food.getDocumentList()?.let { documents ->
                                    if (documents.isNotEmpty() && servingCellIndex > -1) {
                                        // Document cells go directly after the serving cell, and
                                        // only when that cell is in the list.
                                        cellList.addAll(
                                            servingCellIndex + 1,
                                            viewModel.getDocumentCell(
                                                documents
                                            )
                                        )
                                    }
                                }

                                // The cell's options are replaced with a new mutable list in set
                                // order, so server servings come first.
                                addServingCell.list = serving.toMutableList()
                                // If the selected serving is no longer in the merged list, the
                                // first option is chosen; an empty list leaves it unchanged.
                                if (!addServingCell.list.contains(addServingCell.selectedSpinner)) {
                                    // Example: a selection S with merged options [A, B, C], which
                                    // do not contain S, is replaced by A.
                                    addServingCell.list.firstOrNull()?.let { addServingCell.selectedSpinner = it }
                                }

                                // Version 2 ingredients replace the older list when present, so
                                // only one ingredient section is added.
                                if (addServingCell.food.ingredientsV2().isNullOrEmpty()) {
                                    // The older ingredients list is used only when version 2 is
                                    // null or empty, and a null older list adds nothing either.
                                    addServingCell.food.ingredients()
                                        ?.let { cellList.addAll(viewModel.getIngredientsCell(it)) }
                                } else {
                                    cellList.addAll(viewModel.getIngredientsV2Cell(addServingCell.food.ingredientsV2() ?: listOf()))
                                }

                                // Ingredient and step cells are appended to the end of the list,
                                // after any document cells placed beside the serving cell.
                                addServingCell.food.stepsToPrepare()
                                    ?.let { cellList.addAll(viewModel.getStepsCell(it)) }

                                // cellList is a shallow copy, so changes to this cell and to the
                                // AddServingCell are also seen through cellLD's current value
                                // before the new list is posted.
                                val macrosNutritionCell =
                                    cellList.filterIsInstance<NutritionInfoCell>().firstOrNull()

                                // Fetched macro totals and percentages overwrite the nutrition
                                // cell's values only when the response has them.
                                foodItem.tMacros?.let { macrosNutritionCell?.macros = it }
                                foodItem.tMacrosPercent?.let {
                                    macrosNutritionCell?.macrosInPercent = it
                                }

                                // postValue is used because this runs in a coroutine that may not
                                // be on the main thread.
                                viewModel.cellLD.postValue(cellList)
                                // cellUpdateLD gets the same AddServingCell instance, now holding
                                // the merged options and a valid selection.
                                viewModel.cellUpdateLD.postValue(addServingCell)
                            }
                        }

                        viewModel.libraryFoodLD.postValue(foodItem)
                    }
                } else if (result is Result.Failure) {
                    // A failed request posts null so observers can end loading.
                    viewModel.libraryFoodLD.postValue(null)
                }
            }
        }
    }

}
