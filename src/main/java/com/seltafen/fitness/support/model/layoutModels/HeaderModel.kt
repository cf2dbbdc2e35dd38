/*
 * Pairs a nullable header with a description, both null unless given.
 */
package com.seltafen.fitness.support.model.layoutModels

data class HeaderModel(
    val header: String? = null,
    val desc: String? = null
)
