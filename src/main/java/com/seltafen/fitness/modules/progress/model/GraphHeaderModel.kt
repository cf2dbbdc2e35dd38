/*
 * Serializable header text: left title and subtitle are required, right ones may be null, and
 * hasTarget defaults to false.
 */
package com.seltafen.fitness.modules.progress.model

import java.io.Serializable

data class GraphHeaderModel(
    val leftTitle: String,
    val leftSubTitle: String,
    val rightTitle: String?,
    val rightSubTitle: String?,
    val hasTarget: Boolean = false
) : Serializable
