package com.seltafen.fitness.support.utils

/**
 * Must match ImageType.ORIGINAL's value so uploads land where original downloads look.
 */
const val originalFolder = "original"
const val attachmentFolder = "attachment"
const val videoFolder = "video"
const val audioFolder = "audio"
