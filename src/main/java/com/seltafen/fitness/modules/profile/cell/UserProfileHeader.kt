/*
 * Profile header data with mutable name, email, duration, duration type and date range, plus
 * optional picture URL, image data and storage reference.
 */
package com.seltafen.fitness.modules.profile.cell

import com.seltafen.fitness.ui.cell.Cell
import com.google.firebase.storage.StorageReference

data class UserProfileHeader(
    var userName: String,
    var email: String,
    var duration: Int,
    var durationType: String,
    var dateRange: String,
    val picUrl: String?,
    val imageData: String?,
    val downloadRef: StorageReference?
) : Cell
