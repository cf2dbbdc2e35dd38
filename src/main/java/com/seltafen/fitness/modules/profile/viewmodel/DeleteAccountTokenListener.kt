/*
 * Carries out an account deletion once a Firebase ID token is available, running the request in a
 * coroutine launched on the ProfileQuestionnaireViewModel. It sends a JSON body with the password
 * and the trainer id, awaits the account API call, and reduces every outcome to a Result. A
 * non-2xx response is decoded by trying three error formats on the same error body, and ends as a
 * RequestException holding a map from field name to message. On success loading is cleared and the
 * user is logged out; on failure loading is cleared and a toast may show the message.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.model.errorresponse.DefaultErrorResponse
import com.seltafen.fitness.support.model.errorresponse.DynamicErrorResponse
import com.seltafen.fitness.support.model.errorresponse.JsonApiErrorResponse
import com.seltafen.repository.model.account.DeleteAccountResponse
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.GetTokenResult
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response
import timber.log.Timber
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * Runs after the token fetch succeeds; pwd is sent as-is in the request body.
 */
internal class DeleteAccountTokenListener(
    private val `receiver`: ProfileQuestionnaireViewModel,
    private val pwd: String,
) : OnSuccessListener<GetTokenResult> {
    public override fun onSuccess(result: GetTokenResult): Unit {
        // A null token ends the handler silently: no request is made and loading is not reset
        // here.
        val token: String = result.token ?: return
        // The work runs in a launched coroutine, so onSuccess returns before the network call
        // finishes.
        receiver.launch {
            val response: Result<DeleteAccountResponse?>
            // This create overload takes the media type first and the JSON text second; the
            // charset in the type sets how the string is encoded.
            val requestBody = RequestBody.create(
                "application/json; charset=utf-8".toMediaTypeOrNull(),
                JSONObject().apply {
                    put("pwd", pwd)
                    // The trainer id is read from the app preference at call time and sent under
                    // cid next to pwd.
                    put("cid", receiver.appPreference.getTrainerId())
                }.toString()
            )
            // The token is passed unchanged as the first argument, and the Deferred is awaited
            // inside the try below.
            val deleteAccountModelApi: Deferred<Response<DeleteAccountResponse>> =
                receiver.accountApi.deleteAccount(token, requestBody)
            // Every outcome, including thrown exceptions, is folded into a Result so the handling
            // below sees one value.
            response = try {
                val res = deleteAccountModelApi.await()
                // isSuccessful means a status from 200 to 299; the body can still be null, and
                // Success carries it as it is.
                if (res.isSuccessful) {
                    Result.Success(res.body(), res.code())
                } else {
                    val errorBody: ResponseBody? = res.errorBody()
                    // The error body is read once here; the same string feeds all three parsers
                    // below.
                    val responseJsonString: String? = errorBody?.source()?.readUtf8()
                    // The raw error text is logged before any parsing, so it is kept even when no
                    // format matches.
                    Timber.e(responseJsonString)
                    // A new Moshi instance with no custom adapters is built for each failed
                    // response.
                    val moshi = Moshi.Builder().build()
                    var errorResponse: DefaultErrorResponse? = null
                    // Each error format is tried independently, and a parse failure just leaves
                    // that candidate null.
                    try {
                        errorResponse =
                            moshi.adapter(DefaultErrorResponse::class.java).fromJson(responseJsonString)
                    } catch (e: Exception) {
                        //parsing failed, check if error is formatted in other way
                    }
                    var dynamicErrorResponse: DynamicErrorResponse? = null
                    try {
                        dynamicErrorResponse =
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(responseJsonString)
                    } catch (e: Exception) {
                        //parsing failed, check if error is formatted in other way
                    }
                    // Joins all messages of every field, e.g. {"a":["x","y"],"b":["z"]} gives "x,
                    // y, z"; any missing piece yields null.
                    val dynamicErrorMessage = try {
                        dynamicErrorResponse!!.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    var jsonApiErrorResponse: JsonApiErrorResponse? = null
                    try {
                        jsonApiErrorResponse = moshi.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(responseJsonString)
                    } catch (e: Exception) {
                        //parsing failed, check if error is formatted in other way
                    }
                    // A JSON:API error list wins over the other two formats when present.
                    val errorList = jsonApiErrorResponse?.errorList
                    if (errorList != null) {
                        // Errors without a source parameter map to the "" key, and duplicate keys
                        // keep only the last detail.
                        val errors = errorList.associate {
                            // For example, source parameter email with detail invalid gives the
                            // entry email to Invalid, since capitalize upper-cases only the first
                            // letter.
                            val key = it.source?.parameter ?: ""
                            val value = it.detail.capitalize()
                            key to value
                        }
                        // Carries the HTTP status with the per-field map; an empty but present
                        // errorList still takes this branch and yields an empty map.
                        Result.Failure(RequestException(res.code(), errors))
                    } else {
                        // The plain message is preferred over the joined dynamic one; if both are
                        // absent the failure carries an empty message.
                        val responseErrorMessage = errorResponse?.message ?: dynamicErrorMessage
                        // For example, a 500 with a body that matches no format fails with a map
                        // of just the empty key to an empty string.
                        Result.Failure(
                                RequestException(
                                        res.code(),
                                        mapOf("" to (responseErrorMessage ?: ""))
                                )
                        )
                    }
                }
            } catch (e: Exception) {
                // Connectivity failures are still returned as Failure, only their logging is
                // skipped.
                when (e) {
                    is UnknownHostException, is SocketException, is SocketTimeoutException, is TimeoutException, is ConnectException -> {
                        // connectivity errors are not logged
                    }
                    else -> Timber.tag("Network Request").e(e)
                }
                // The caught exception itself becomes the failure, so its localizedMessage is what
                // the toast shows below.
                Result.Failure(e)
            }
            // Any other Result subtype falls to the empty branch and leaves loading as it is.
            when (response) {
                is Result.Success -> {
                    // postValue is used because this may run off the main thread.
                    receiver.loading.postValue(false)
                    // Only a successful delete logs the user out.
                    receiver.doUserLogout()
                }
                is Result.Failure -> {
                    receiver.loading.postValue(false)
                    // An empty or null message produces no toast, but loading is still cleared.
                    response.exception.localizedMessage?.takeIf { it.isNotEmpty() }?.let {
                        // The toast is shown on the main dispatcher since UI calls need that
                        // thread.
                        CoroutineScope(Dispatchers.Main).launch {
                            // Each failure that has a message launches its own coroutine on the
                            // main dispatcher just for this toast.
                            receiver.app.showShortToast(it)
                        }
                    }
                }
                else -> {
                }
            }
        }
    }
}
