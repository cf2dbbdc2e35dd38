/*
 * Maps a Vimeo player config JSON through Moshi and derives one playable video URL from it.
 * playableLink first reads the "default_cdn" name from the raw hls map and returns the "url" of
 * the matching entry under "cdns". Only when that lookup fails does it search the progressive
 * list, trying qualities in a fixed order. The nested classes follow the JSON nesting
 * request.files.{hls, progressive}, but playableLink walks hls as an untyped map.
 */
package com.seltafen.repository.data.vimeo

import com.seltafen.repository.components.Wrap
import com.squareup.moshi.Json
import org.json.JSONObject

class VimeoConfig(
    @field:Json(name = "request")
    val request: Request?,
    @field:Json(name = "video")
    val video: Video?
) : Wrap {
    override val id: String
        get() = throw NotImplementedError("An operation is not implemented: Not yet implemented")

    override val remotePath: String
        get() = throw NotImplementedError("An operation is not implemented: Not yet implemented")

    /**
     * Returns null when request, files, or both sources are missing. Example: default_cdn
     * "fastly_skyfire" with that key under cdns returns its url. If cdns lacks that key, the
     * progressive search runs instead.
     */
    val playableLink: String?
        get() {
            var link: String? = null
            // Prefer the HLS url of the default CDN when available
            val hlsdefault_cdn = request?.files?.hlsMap?.get("default_cdn")
            // Map values are typed Any, so the String check is required before using the name as a
            // key. A non-string default_cdn skips the HLS path.
            if (hlsdefault_cdn != null && hlsdefault_cdn is String) {
                // The safe casts turn a wrongly shaped cdns section into null, which falls through
                // to progressive, instead of throwing.
                val urlObject = request?.files?.hlsMap?.get("cdns") as? Map<*, *>
                val end_urlObject = urlObject?.get(hlsdefault_cdn) as? Map<*, *>
                if (end_urlObject != null) {
                    link = end_urlObject.get("url") as String
                    return link
                }
            }
            // Otherwise pick a progressive file by preferred quality, falling back to the first one
            val progressive = request?.files?.progressives?.find { it.quality == "720p" }
                ?: (request?.files?.progressives?.find { it.quality == "960p" }
                    ?: request?.files?.progressives?.find { it.quality == "1080p" }
                    ?: (request?.files?.progressives?.find { it.quality == "640p" }))
                    ?: request?.files?.progressives?.firstOrNull()
            // With an empty progressive list none is found and link stays null.
            progressive?.let {
                // The search order decides the result, not list position. For qualities [1080p,
                // 720p], the 720p entry wins. A matched entry whose url is null still leaves link
                // null.
                link = it.url
            }
            return link
        }

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        TODO("Not yet implemented")
    }

    /**
     * The id defaults to null when the key is absent.
     */
    class Video(@field:Json(name = "id") val id: Long? = null)

    class Request(@field:Json(name = "files") val files: Files?) {

        /**
         * hlsMap is typed Map<Any, Any>, so Moshi decodes the hls object into nested maps and
         * lists that playableLink reads by string keys.
         */
        class Files(
            @field:Json(name = "hls") val hlsMap: Map<Any, Any>?,
            @field:Json(name = "progressive") val progressives: List<Progressive>?
        ) {

            class Progressive(
                @field:Json(name = "width") val width: Int?,
                @field:Json(name = "mime") val mime: String?,
                @field:Json(name = "fps") val fps: Int?,
                @field:Json(name = "url") val url: String?,
                @field:Json(name = "cdn") val cdn: String?,
                @field:Json(name = "quality") val quality: String?,
                @field:Json(name = "origin") val origin: String?,
                @field:Json(name = "height") val height: Int?
            )

            class HLS(
                @field:Json(name = "separate_av") val separateAV: Boolean?,
                @field:Json(name = "default_cdn") val defaultCDN: String?,
                @field:Json(name = "cdns") val cdns: CDNs?
            ) {

                /**
                 * Only these two CDN names are mapped, and any other CDN keys in the JSON are not
                 * captured here.
                 */
                class CDNs(
                    @field:Json(name = "akfire_interconnect_quic") val akfireInterconnect: CDN?,
                    @field:Json(name = "fastly_skyfire") val fastlySkyfire: CDN?
                )

                class CDN(
                    @field:Json(name = "url") val url: String?,
                    @field:Json(name = "origin") val origin: String?,
                    @field:Json(name = "avc_url") val avc_url: String?
                )
            }
        }
    }

}
