/*
 * Holds one sticky notification: a fixed type plus mutable title, subtitle, link, cancel flag and
 * optional count.
 */
package com.seltafen.fitness.modules.home.model

import com.seltafen.fitness.ui.data.StickyNotificationType

data class StickyNotificationModel(

    val type: StickyNotificationType,

    var title: String? = "",
    var subtitle: String? = "",
    var link: String = "",
    var isCancellable: Boolean = false,

    var count: Int? = null,
)
