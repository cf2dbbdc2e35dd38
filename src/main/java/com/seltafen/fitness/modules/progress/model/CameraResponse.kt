/*
 * Parcelable holder for an image identifier plus optional front, side and back file paths; all are
 * nullable and mutable.
 */
package com.seltafen.fitness.modules.progress.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CameraResponse(
    var imageIdentifier: String?,
    var frontFilePath: String? = null,
    var sideFilePath: String? = null,
    var backFilePath: String? = null

) :
    Parcelable
