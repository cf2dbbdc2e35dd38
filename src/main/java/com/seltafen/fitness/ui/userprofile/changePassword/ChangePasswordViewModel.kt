/*
 * Sends a change-password request for the stored trainer id and turns the outcome into a DataState
 * for the screen. changePassword posts loading true, then a coroutine awaits the repository call.
 * A success becomes the response body. A failure becomes a RequestException built from whichever
 * error-body format parses, and thrown exceptions are also wrapped as failures. Both outcomes post
 * loading false before the result.
 */
package com.seltafen.fitness.ui.userprofile.changePassword

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.model.errorresponse.DefaultErrorResponse
import com.seltafen.fitness.support.model.errorresponse.DynamicErrorResponse
import com.seltafen.fitness.support.model.errorresponse.JsonApiErrorResponse
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.api.repository.LoginRepository
import com.seltafen.repository.model.login.ChangePasswordRequest
import com.seltafen.repository.model.login.ChangePasswordResponse
import com.seltafen.repository.prefs.AppPreference
import com.squareup.moshi.Moshi
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.launch
import timber.log.Timber

/*
 * Used for to change the password
 * */
class ChangePasswordViewModel(
    app: Application,
    private val appPreference: AppPreference,
    private val loginRepository: LoginRepository
) : BaseScopeViewModel(app) {

    /**
     * Set from the coroutine through postValue, true when a request starts and false when it ends.
     */
    var loading: MutableLiveData<Event<Boolean>> = MutableLiveData()
    private val _changePasswordResponse by lazy {
        MutableLiveData<Event<DataState<ChangePasswordResponse>>>()
    }

    /**
     * A read-only view of the backing LiveData, so only this class can post results.
     */
    val changePasswordResponse: LiveData<Event<DataState<ChangePasswordResponse>>> by lazy { _changePasswordResponse }

    fun changePassword(token: String, oldPwd: String, newPwd: String) {
        loading.postValue(Event(true))
        launch {
            // The trainer id is read from preferences at call time; the screen supplies only the
            // token and passwords.
            val deferred = loginRepository.changePasswordAsync(
                token,
                ChangePasswordRequest(appPreference.getTrainerId(), oldPwd, newPwd)
            )
            val result: Result<ChangePasswordResponse?> = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    Result.Success(response.body(), response.code())
                } else {
                    // Read once as text and shared by all three parsers below.
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    Timber.e(errorBody)
                    // The error body may come in one of several formats, so each one is tried
                    val moshi = Moshi.Builder().build()
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorBody)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // If errors maps password to the list [too short, no digit], this gives "too
                    // short, no digit".
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorBody)!!
                            .errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiError = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorBody)
                    } catch (e: Exception) {
                        null
                    }
                    // The JSON:API form wins when its list parsed. Each entry maps its source
                    // parameter, or an empty key when absent, to its capitalized detail, and a
                    // repeated key keeps the last entry.
                    if (jsonApiError?.errorList != null) {
                        Result.Failure(RequestException(response.code(), jsonApiError.errorList!!.associate {
                            (it.source?.parameter ?: "") to it.detail.capitalize()
                        }))
                    } else {
                        // Otherwise one message sits under the empty key: the default format's
                        // message, else the joined dynamic errors, else an empty string.
                        Result.Failure(
                            RequestException(
                                response.code(),
                                mapOf("" to (defaultMessage ?: dynamicMessage ?: ""))
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                // Host-lookup, socket, connection and timeout failures are not logged; any other
                // exception is logged under the Network Request tag.
                if (e !is UnknownHostException && e !is SocketException && e !is SocketTimeoutException
                    && e !is TimeoutException && e !is ConnectException
                ) {
                    Timber.tag("Network Request").e(e)
                }
                Result.Failure(e)
            }
            when (result) {
                is Result.Success -> {
                    loading.postValue(Event(false))
                    // A success with no body posts null instead of an Event.
                    _changePasswordResponse.postValue(result.body?.let { Event(DataState.Success(it)) })
                }
                is Result.Failure -> {
                    loading.postValue(Event(false))
                    _changePasswordResponse.postValue(Event(toFailureDataState(result)))
                }
            }
        }
    }

}
