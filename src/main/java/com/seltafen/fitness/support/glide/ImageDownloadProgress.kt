/*
 * Callback that receives a download's URL string and its progress percentage.
 */
package com.seltafen.fitness.support.glide

interface ImageDownloadProgress {
    fun onDownloadingProgress(url: String, progress: Int)
}
