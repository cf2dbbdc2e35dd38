/*
 * Holds three Boolean flags mapped to Firestore fields. Each defaults to false, but the types are
 * nullable, so readers must still handle null.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

data class OBConfig(
    @get:PropertyName("fast_signup")
    @set:PropertyName("fast_signup")
    var fastSignup: Boolean? = false,
    @get:PropertyName("shows_complete_profile")
    @set:PropertyName("shows_complete_profile")
    var showsCompleteProfile: Boolean? = false,
    @get:PropertyName("shows_ob_badge")
    @set:PropertyName("shows_ob_badge")
    var showsObBadge: Boolean? = false
)
