package com.seltafen.fitness.support.model.errorresponse

/**
 * Error body of the form {"message": "..."}.
 */
data class DefaultErrorResponse(val message: String? = null)
