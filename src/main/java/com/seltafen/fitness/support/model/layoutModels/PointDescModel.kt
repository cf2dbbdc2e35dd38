/*
 * Pairs a point number, defaulting to 0 rather than null, with a description.
 */
package com.seltafen.fitness.support.model.layoutModels

data class PointDescModel(
    val pointNumber: Int? = 0,
    val desc: String? = null
)
