/*
 * Holds a nullable title that defaults to an empty string, not null.
 */
package com.seltafen.fitness.support.model.layoutModels

data class TitleModel(
    val title: String? = ""
)
