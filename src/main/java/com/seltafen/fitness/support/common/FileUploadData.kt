/*
 * Bus event with file name, upload state and an optional mutable progress value.
 */
package com.seltafen.fitness.support.common

data class FileUploadData(
    val fileName: String?,
    val uploadState: UploadState,
    var progress: Int? = null
) : BaseEventClass()
