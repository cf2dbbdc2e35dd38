/*
 * Maps a link platform string to its LinkImages entry.
 */
package com.seltafen.fitness.profile

const val YOUTUBE = "youtube"
const val INSTAGRAM = "instagram"
const val TWITTER = "twitter"
const val FACEBOOK = "facebook"

fun String.toLinkImage(): LinkImages {
    for (images in LinkImages.values()) {
        // Matching is exact and case-sensitive, so "Twitter" finds no entry and falls back to
        // INSTAGRAM.
        if (images.platformName == this) return images
    }

    return LinkImages.INSTAGRAM
}
