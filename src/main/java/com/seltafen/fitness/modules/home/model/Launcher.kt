/*
 * A launcher entry built from Android resource ids, with a hidden flag, a mutable unread count and
 * a navigation callback that takes a Context.
 */
package com.seltafen.fitness.modules.home.model

import android.content.Context

data class Launcher(
    val idRes: Int,
    val imageResource: Int,
    val nameResource: Int,
    val infoResource: Int?,
    val isHidden: Boolean = false,
    var unreadCount: Int = 0,
    val doOnNavigate: (Context) -> Unit
)
