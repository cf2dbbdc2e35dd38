/*
 * Describes a URL with an optional site name, title, description and image URL, all defaulting to
 * null.
 */
package com.seltafen.fitness.modules.chat.legacy.local

data class UrlInfo(
    val url: String? = null,
    val siteName: String? = null,
    val title: String? = null,
    val description: String? = null,
    val imageUrl: String? = null
)
