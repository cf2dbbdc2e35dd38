package com.seltafen.fitness.modules.progress.adapter.delegate

import android.graphics.Bitmap
import android.widget.ImageView
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

/**
 * Returns [RequestBuilder] if [imagePath] exists else null
 */
internal object ComparisonThumbnailFactory : (ImageView, String?) -> RequestBuilder<Bitmap>? {
    /**
     * A null path gives a null builder and starts no Glide load. The path goes through
     * ImageCompressionUtil.decode before Glide loads it.
     */
    override fun invoke(imageView: ImageView, imagePath: String?) =
        if (imagePath != null) {
            Glide.with(imageView)
                .asBitmap()
                .load(ImageCompressionUtil.decode(imagePath))
        } else null
}
