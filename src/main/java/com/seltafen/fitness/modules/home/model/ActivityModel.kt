/*
 * A home activity entry: a view type plus title, subtitle and goal text, each defaulting to an
 * empty string.
 */
package com.seltafen.fitness.modules.home.model

import com.seltafen.fitness.ui.data.ActivityViewType

data class ActivityModel(
    val type: ActivityViewType?,
    var title: String? = "",
    var subtitle: String? = "",
    val goal: String? = ""
)
