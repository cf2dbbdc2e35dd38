/*
 * Holds a nullable list of description strings, null when not supplied.
 */
package com.seltafen.fitness.support.model.layoutModels

data class ListDescModel(
    val descList: List<String>? = null
)
