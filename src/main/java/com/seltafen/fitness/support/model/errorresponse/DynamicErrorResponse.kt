package com.seltafen.fitness.support.model.errorresponse

/**
 * Error body of the form {"errors": {"field": ["message", ...]}}.
 */
data class DynamicErrorResponse(val errors: Map<String, List<String>> = emptyMap())
