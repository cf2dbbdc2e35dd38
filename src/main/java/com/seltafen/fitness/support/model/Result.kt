package com.seltafen.fitness.support.model

/**
 * Outcome of a network call: the body with its status code, or the exception it failed with
 * (a [com.seltafen.fitness.support.exception.RequestException] for an error response).
 */
sealed class Result<out T> {
    data class Success<out T>(val body: T?, val code: Int) : Result<T>()
    data class Failure<out T>(val exception: Exception) : Result<T>()
}
