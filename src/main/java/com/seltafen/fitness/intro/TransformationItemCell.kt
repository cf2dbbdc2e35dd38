/*
 * One transformation story with its title, author fields and an optional picture list, held as a
 * Cell; every field except fillWidth is read-only.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.UserProfileUrl

data class TransformationItemCell(
    val story: String?,
    val title: String?,
    val url: String?,
    val name: String?,
    val handle: String?,
    val userTitle: String?,
    val pics: List<UserProfileUrl>?,
    var fillWidth: Boolean = false
) : Cell
