/*
 * Packages what a Cast receiver needs to load one video: Cast metadata (title, subtitle,
 * thumbnails), the media URL, a content type, a stream type and a start position. Instances are
 * only made through the nested Builder. Its setters chain and fill either the metadata or plain
 * fields. build() then sets the content type from the URL's ending and hands the fields to the
 * private constructor.
 */
package com.seltafen.fitness.utils.chromecast

import android.net.Uri
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage

class ChromeCastMedia private constructor(private val mediaMetadata :MediaMetadata, private val mediaUrl :String, private val mediaContentType :String, private val mediaStreamType :Int, private val seekTime :Long) {

    fun getMediaMetadata() = mediaMetadata

    fun getMediaUrl() = mediaUrl

    fun getMediaContentType() = mediaContentType

    fun getMediaStreamType() = mediaStreamType

    fun getSeekTime() = seekTime

    companion object {
        val MEDIA_VIDEO = "video/*"
        val MEDIA_VIDEO_MP4 = "video/mp4"
        val MEDIA_VIDEO_M3U8 = "application/vnd.apple.mpegurl"

        val EXTENSION_M3U8 = "m3u8"
        val EXTENSION_MP4 = "mp4"
    }


    /**
     * mediaType is passed straight to MediaMetadata, so it must be one of that class's media type
     * constants.
     */
    class Builder constructor(mediaType :Int){
        private val mediaMetadata = MediaMetadata(mediaType)

        private var mediaUrl :String = ""
        private var mediaContentType :String = ""
        /**
         * Stays -1 unless streamType() is called, and build() passes it through unchanged.
         */
        private var mediaStreamType :Int = -1

        private var seekTime :Long = 0

        fun title(mediaTitle :String) :Builder{
            this.mediaMetadata.putString(MediaMetadata.KEY_TITLE, mediaTitle)
            return this
        }

        fun subTitle(mediaSubTitle :String) :Builder{
            this.mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, mediaSubTitle)
            return this
        }

        /**
         * Each call appends another image to the metadata rather than replacing an earlier one.
         */
        fun thumbnailImage(thumbnailUrl :String) :Builder{
            this.mediaMetadata.addImage(WebImage(Uri.parse(thumbnailUrl)))
            return this
        }

        fun mediaUrl(url :String) :Builder{
            this.mediaUrl = url
            return this
        }

        /**
         * build() overwrites whatever is set here through setStreamType(), so a value passed by a
         * caller never reaches the built object.
         */
        fun contentType(contentFormat: String) :Builder{
            this.mediaContentType = contentFormat
            return this
        }

        fun streamType(streamType :Int) :Builder{
            this.mediaStreamType = streamType
            return this
        }

        fun seekTime(seekTime :Long) :Builder{
            this.seekTime = seekTime
            return this
        }


        private fun setStreamType() {
            contentType(when {
                mediaUrl.endsWith(EXTENSION_M3U8, ignoreCase = true) -> MEDIA_VIDEO_M3U8
                mediaUrl.endsWith(EXTENSION_MP4, ignoreCase = true) -> MEDIA_VIDEO_MP4
                else -> MEDIA_VIDEO
            })
        }

        fun build() :ChromeCastMedia{
            // Runs before the constructor so that the derived content type is the one the instance
            // holds.
            this.setStreamType()

            return ChromeCastMedia(
                    this.mediaMetadata,
                    this.mediaUrl,
                    this.mediaContentType,
                    this.mediaStreamType,
                    this.seekTime
            )
        }

    }

}
