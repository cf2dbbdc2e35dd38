/*
 * Loads a GlideUrl into an ImageView as a bitmap and reports download progress, as a percentage
 * keyed by the URL string, to an optional ImageDownloadProgress. It first reports 0, then hands
 * ProgressAppGlideModule the URL string and a listener that turns byte counts into percentages. On
 * success or failure, the listener unregisters via forget and reports 100. onFinished is internal,
 * so it can be called from elsewhere in the module.
 */
package com.seltafen.fitness.support.glide

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

object GlideImageLoader{

    fun loadImage(
        url: GlideUrl,
        imageView: ImageView,
        imageDownloadProgress: ImageDownloadProgress? = null,
        requestOptions: RequestOptions? = null,
    ) {
        onConnecting(url.toStringUrl(), imageDownloadProgress)
        // The listener is registered before the Glide request is built, so it is already in place
        // when bytes start arriving.
        ProgressAppGlideModule.expect(
            url.toStringUrl(),
            object : ProgressAppGlideModule.UIonProgressListener {
                override fun getGranularityPercentage(): Float = 4.0f

                override fun onProgress(bytesRead: Long, expectedLength: Long) {
                    // Multiplying before the Long division keeps precision: 512 of 2048 bytes
                    // gives 51200 / 2048 = 25, whereas 512 / 2048 * 100 would give 0.
                    imageDownloadProgress?.onDownloadingProgress(
                        url.toStringUrl(),
                        ((100 * bytesRead) / expectedLength).toInt()
                    )
                }
            }
        )
        val listener = object : RequestListener<Bitmap> {
            override fun onResourceReady(
                resource: Bitmap?,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                ProgressAppGlideModule.forget(url.toStringUrl())
                onFinished(url.toStringUrl(), imageDownloadProgress)

                // Returning false lets Glide go on to put the bitmap into the ImageView target.
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean
            ): Boolean {
                // Forgetting on failure as well as success means no listener stays registered for
                // this URL after either outcome.
                ProgressAppGlideModule.forget(url.toStringUrl())
                onFinished(url.toStringUrl(), imageDownloadProgress)
                return false
            }
        }

        // Options, when given, are applied before load, so the same listener and target are used
        // in both branches.
        if (requestOptions == null) {
            GlideApp.with(imageView).asBitmap().load(url).listener(listener).into(imageView)
        } else {
            GlideApp.with(imageView).asBitmap().apply(requestOptions).load(url).listener(listener).into(imageView)
        }

    }

    private fun onConnecting(url: String, imageDownloadProgress: ImageDownloadProgress?) {
        imageDownloadProgress?.onDownloadingProgress(url, 0)
    }

    internal fun onFinished(url: String, imageDownloadProgress: ImageDownloadProgress?) {
        imageDownloadProgress?.onDownloadingProgress(url, 100)
    }
}
