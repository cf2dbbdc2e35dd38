// Backend stand-in written for this project: the video host's player-config API that the app's VimeoApi
// (com.seltafen.repository.api.VimeoApi, player.vimeo.com "video/{id}/config") calls to turn a video link
// into a playable file. The host's videos are the documents video_host_videos/<id> of the Firestore stand-in
// (title, duration in seconds, files: [{quality, width, height, fps, mime, url}]), seeded by the parts.
package backend

internal fun Backend.videoHostApi() {
    // The player config of one video: its progressive files (the app picks one by quality) and the video's
    // id, title and duration; an unknown id is answered 404 as the host does for a missing or private video.
    route("GET", "/video/{id}/config") { c ->
        val id = c.params.getValue("id")
        val video = store.document("video_host_videos/$id").get().result?.takeIf { it.exists() }
            ?: fail(404, "Sorry, because of its privacy settings, this video cannot be played here.")
        @Suppress("UNCHECKED_CAST")
        val files = (video.get("files") as? List<Map<String, Any?>>).orEmpty().map { f ->
            mapOf("quality" to f["quality"], "width" to f["width"], "height" to f["height"], "fps" to f["fps"],
                "mime" to (f["mime"] ?: "video/mp4"), "url" to f["url"], "cdn" to "stand-in", "origin" to "stand-in")
        }
        mapOf(
            "request" to mapOf("files" to mapOf("progressive" to files)),
            "video" to mapOf("id" to id.toLongOrNull(), "title" to video.get("title"), "duration" to video.get("duration"))
        )
    }
}
