package com.seltafen.fitness.ui.core

import android.app.Application
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.model.errorresponse.DefaultErrorResponse
import com.seltafen.fitness.support.model.errorresponse.DynamicErrorResponse
import com.seltafen.fitness.support.model.errorresponse.JsonApiErrorResponse
import com.seltafen.fitness.ui.R
import com.squareup.moshi.Moshi
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import retrofit2.Response
import timber.log.Timber

/**
 * View model with its own coroutine scope (main thread, cancelled in onCleared) and helpers that
 * turn network calls into [Result]s and failures into [DataState.Failure]s.
 */
open class BaseScopeViewModel(private val app: Application) : BaseViewModel(app), CoroutineScope {
    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onCleared() {
        super.onCleared()
        coroutineContext.cancel()
    }

    /**
     * Awaits the call: a successful response gives [Result.Success] with its body and code, an
     * error response a [RequestException] with the messages of its body, and a thrown exception
     * (no connection, timeout...) [Result.Failure] with that exception.
     */
    suspend fun <T> safeApiCall(call: Deferred<Response<T>>): Result<T?> = safeApiCall { call.await() }

    suspend fun <T> safeApiCall(call: suspend () -> Response<T>): Result<T?> {
        return try {
            val response = call()
            if (response.isSuccessful) {
                Result.Success(response.body(), response.code())
            } else {
                Result.Failure(RequestException(response.code(), parseErrorBody(response.errorBody()?.string())))
            }
        } catch (e: Exception) {
            Timber.tag("Network Request").e(e)
            Result.Failure(e)
        }
    }

    /**
     * Same as [safeApiCall] for a block that starts the call.
     */
    suspend fun <T> executeSafe(call: suspend () -> Deferred<Response<T>>): Result<T?> =
        safeApiCall { call().await() }

    /**
     * Reads the error body in the shapes the backends use: JSON:API errors keyed by their source
     * parameter, {"errors": {field: [messages]}}, or {"message": ...} under the "" key.
     */
    private fun parseErrorBody(errorBody: String?): Map<String, String> {
        if (errorBody.isNullOrBlank()) return emptyMap()
        val moshi = Moshi.Builder().build()
        try {
            moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorBody)?.errorList?.let { errors ->
                return errors.associate { (it.source?.parameter ?: "") to it.detail.replaceFirstChar { c -> c.uppercase() } }
            }
        } catch (e: Exception) {
        }
        try {
            moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorBody)?.errors?.takeIf { it.isNotEmpty() }?.let { errors ->
                return errors.mapValues { it.value.joinToString(", ") }
            }
        } catch (e: Exception) {
        }
        try {
            moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorBody)?.message?.let {
                return mapOf("" to it)
            }
        } catch (e: Exception) {
        }
        return emptyMap()
    }

    /**
     * The failure state for an exception: status code and field messages of a
     * [RequestException], else no code and the exception's message.
     */
    fun toFailureDataState(exception: Exception?): DataState.Failure {
        val fallback = app.getString(R.string.something_went_wrong_try_again)
        return if (exception is RequestException) {
            val errorMap = exception.errors.entries
                .filter { it.value != null }
                .associate { (it.key ?: "") to it.value!! }
            DataState.Failure(exception.statusCode, exception.message?.takeIf { it.isNotBlank() } ?: fallback, errorMap)
        } else {
            DataState.Failure(null, exception?.message?.takeIf { it.isNotBlank() } ?: fallback)
        }
    }

    fun toFailureDataState(result: Result.Failure<*>): DataState.Failure = toFailureDataState(result.exception)

    @JvmName("exceptionToFailureDataState")
    fun Exception?.toFailureDataState(): DataState.Failure = toFailureDataState(this)

    @JvmName("resultToFailureDataState")
    fun Result.Failure<*>.toFailureDataState(): DataState.Failure = toFailureDataState(exception)
}
