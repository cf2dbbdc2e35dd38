package com.seltafen.fitness.profile

import com.seltafen.fitness.R

/**
 * platformName matches the platform strings in Trainer.kt, which toLinkImage compares against exactly.
 */
enum class LinkImages(val platformName: String, val resId: Int) {
    INSTAGRAM("instagram", R.drawable.ic_instagram_colored),
    FACEBOOK("facebook", R.drawable.ic_fb_colored),
    YOUTUBE("youtube", R.drawable.ic_youtube_colored),
    TWITTER("twitter", R.drawable.ic_twitter)
}
