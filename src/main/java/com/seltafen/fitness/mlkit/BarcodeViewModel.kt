/*
 * Looks up a food item by a scanned product code. fetchFoods first asks Firebase for the current
 * user's ID token, then posts the code as JSON to the search API inside a coroutine launched from
 * the view model's scope. Progress goes out through loading, and the result goes out through
 * foodItemLiveData as either the matched item or a Resource wrapping an Exception.
 */
package com.seltafen.fitness.mlkit

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.api.SearchApi
import com.seltafen.repository.model.search.SearchFoodItem
import com.google.firebase.auth.FirebaseAuth

import kotlinx.coroutines.launch

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONObject

class BarcodeViewModel(
    val app: Application,
    val searchApi: SearchApi
) : BaseScopeViewModel(app) {

    val loading = MutableLiveData<Boolean>()
    val foodItemLiveData = MutableLiveData<Resource<SearchFoodItem>>()

    fun fetchFoods(query: String) {
        // A blank or whitespace-only query returns before anything is posted, so neither LiveData
        // changes.
        if (query.trim().isEmpty()) {
            return
        }

        loading.postValue(true)
        // With no signed-in user, no token or a failed token request, loading ends and an error
        // is posted.
        val idTokenTask = FirebaseAuth.getInstance().currentUser?.getIdToken(false)
        if (idTokenTask == null) {
            loading.postValue(false)
            foodItemLiveData.postValue(Resource(Exception())) //TODO handle exception with resource wrapper
        }
        idTokenTask?.addOnFailureListener {
            loading.postValue(false)
            foodItemLiveData.postValue(Resource(Exception())) //TODO handle exception with resource wrapper
        }
        idTokenTask?.addOnSuccessListener { result ->
            if (result.token == null) {
                loading.postValue(false)
                foodItemLiveData.postValue(Resource(Exception())) //TODO handle exception with resource wrapper
            }
            result.token?.let { authToken ->

                launch {
                    val jsonObject = JSONObject()
                    // The untrimmed query is sent as the "upc" field, so surrounding spaces reach
                    // the API.
                    jsonObject.put("upc", query)
                    val requestBody = RequestBody.create(
                        "application/json; charset=utf-8".toMediaTypeOrNull(),
                        jsonObject.toString()
                    )
                    // Only Success and Failure results are handled below, and each branch ends
                    // loading.
                    val response = safeApiCall(searchApi.queryAsync(authToken, requestBody))

                    if (response is Result.Success) {
                        loading.postValue(false)
                        val data = response.body
                        // A successful response with a null body ends loading but posts nothing to
                        // foodItemLiveData.
                        data?.let {
                            // Only the first matching item is used; an empty list is reported as
                            // an error resource.
                            val item = data.foodItems.getOrNull(0)
                            if (item != null) {
                                foodItemLiveData.postValue(Resource(item))
                            } else {
                                foodItemLiveData.postValue(Resource(Exception())) //TODO handle exception with resource wrapper
                            }
                        }

                    } else if (response is Result.Failure) {
                        loading.postValue(false)
                        foodItemLiveData.postValue(Resource(Exception())) //TODO handle exception with resource wrapper
                    }
                }
            }
        }
    }

}
