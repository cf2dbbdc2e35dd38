package com.seltafen.fitness.support.model

/**
 * What a screen shows for a request: the data, or the failure with its status code (null when
 * there was no response), a message and the messages per field.
 */
sealed class DataState<out T> {
    data class Success<out T>(val data: T) : DataState<T>()

    data class Failure(
        val errorCode: Int?,
        val errorMessage: String,
        val errorMap: Map<String, String> = emptyMap()
    ) : DataState<Nothing>()
}
