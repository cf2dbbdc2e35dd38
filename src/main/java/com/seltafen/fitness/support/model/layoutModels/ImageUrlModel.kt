/*
 * Wraps one nullable image URL string that defaults to null when omitted.
 */
package com.seltafen.fitness.support.model.layoutModels

data class ImageUrlModel(
    val imageUrl: String? = null
)
