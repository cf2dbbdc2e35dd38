/*
 * Wraps the single Firestore field landing_page_info, which stays null when the document lacks it.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class LandingPage(
        @get:PropertyName("landing_page_info") @set:PropertyName("landing_page_info") var landingPageInfo : LandingPageInfo? = null ): Model()
