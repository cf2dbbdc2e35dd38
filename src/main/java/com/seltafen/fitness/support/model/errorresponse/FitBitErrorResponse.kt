package com.seltafen.fitness.support.model.errorresponse

/**
 * Fitbit Web API error body: {"errors": [{"errorType": "...", "message": "..."}], "success": false}.
 */
data class FitBitErrorResponse(
    val errors: List<FitBitError?>? = null,
    val success: Boolean? = null
) {
    data class FitBitError(
        val errorType: String? = null,
        val fieldName: String? = null,
        val message: String? = null
    )
}
