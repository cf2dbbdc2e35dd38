package com.seltafen.fitness.support.utils

import android.content.res.Resources

/**
 * Hosts that resize an image when a width is appended to its address ("=w<px>").
 */
private val resizingHosts = listOf("googleusercontent.com", "ggpht.com")

/**
 * The address of the image sized for this screen's width where the host can resize it;
 * any other address unchanged.
 */
fun String?.optimizedImageUrl(): String? {
    if (this.isNullOrBlank()) return this
    val host = android.net.Uri.parse(this).host ?: return this
    if (resizingHosts.none { host.endsWith(it) }) return this
    val width = Resources.getSystem().displayMetrics.widthPixels
    // A size suffix already present ("=s1600", "=w400-h300") is replaced.
    return this.replace(Regex("=[swh][0-9][^/]*$"), "") + "=w$width"
}
