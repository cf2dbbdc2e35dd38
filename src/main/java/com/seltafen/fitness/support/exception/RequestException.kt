package com.seltafen.fitness.support.exception

/**
 * An error response: its HTTP status code and the error messages keyed by the field they concern
 * ("" for messages about the whole request).
 */
class RequestException(
    val statusCode: Int,
    val errors: Map<out String?, String?>
) : Exception(errors.values.filterNotNull().filter { it.isNotBlank() }.joinToString("\n"))
