/*
 * Wraps an optional GetStarted value stored under the Firestore field "get-started".
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

data class TrackingOnBoarding(
    @get:PropertyName("get-started")
    @set:PropertyName("get-started")
    var getStarted: GetStarted? = null,
)
