/*
 * Maps the intro home settings from the snake_case Firestore fields banner_cta and programs; both
 * stay null when absent.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

data class IntroHomeConfig(
    @get:PropertyName("banner_cta") @set:PropertyName("banner_cta") var bannerCta: BannerCTA? = null,
    @get:PropertyName("programs") @set:PropertyName("programs") var programs: Programs? = null
)
