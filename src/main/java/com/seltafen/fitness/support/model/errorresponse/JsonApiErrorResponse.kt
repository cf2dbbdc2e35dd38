package com.seltafen.fitness.support.model.errorresponse

import com.squareup.moshi.Json

/**
 * JSON:API error body: {"errors": [{"status", "title", "detail", "source": {"pointer", "parameter"}}]}.
 */
data class JsonApiErrorResponse(
    @Json(name = "errors") val errorList: List<JsonApiError>? = null
) {
    data class JsonApiError(
        val status: String? = null,
        val code: String? = null,
        val title: String? = null,
        val detail: String = "",
        val source: Source? = null
    )

    data class Source(
        val pointer: String? = null,
        val parameter: String? = null
    )
}
