package com.seltafen.fitness.support.common

/**
 * Bus event with the counters and texts of the upload notification; allProcessed is true once
 * every file of the batch completed or failed.
 */
data class NotificationUploadData(
    val totalCount: Int,
    val completedCount: Int,
    val failedCount: Int,
    val title: String,
    val contentMsg: String,
    val allProcessed: Boolean
) : BaseEventClass()
