package com.seltafen.fitness.support.common

/**
 * Either a value ([Success]) or the exception that prevented it ([Failure]).
 */
sealed class Result<out E : Exception, out V> {
    /**
     * Nothing as the error type lets a Success stand for any Result with a matching value type.
     */
    data class Success<out V>(val value: V) : Result<Nothing, V>()
    data class Failure<out E : Exception>(val error: E) : Result<E, Nothing>()

    companion object {
        /**
         * Runs [function], returning its value as [Success] or the exception it throws as
         * [Failure].
         */
        inline fun <V> catching(function: () -> V): Result<Exception, V> =
            try {
                Success(function())
            } catch (e: Exception) {
                // Only Exception is caught; an Error such as OutOfMemoryError still propagates.
                Failure(e)
            }
    }
}
