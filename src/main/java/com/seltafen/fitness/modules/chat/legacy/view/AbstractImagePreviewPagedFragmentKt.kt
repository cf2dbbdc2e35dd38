@file:JvmName("AbstractImagePreviewPagedFragmentKt")

package com.seltafen.fitness.modules.chat.legacy.view

/**
 * Bundle key for the attachment extension read by AbstractImagePreviewPagedFragment; absent or
 * empty selects the image preview.
 */
const val fileType = "file_type"
