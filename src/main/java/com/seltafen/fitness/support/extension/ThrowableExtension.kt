package com.seltafen.fitness.support.extension

import com.seltafen.fitness.support.exception.RequestException

/**
 * Throws the exception.
 * Helper method to throw exceptions from extension functions.
 */
fun Throwable.throwException(): Nothing {
    // Returning Nothing lets a call end an expression, e.g. after an elvis operator.
    throw this
}

/**
 * Returns error code by casting it to RequestException.
 */
val Throwable.errorCode: Int?
    get() = if (this is RequestException) statusCode else null
