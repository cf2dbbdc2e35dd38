/*
 * Pairs a name with a URL, both optional, mapped from Firestore's "name" and "url" fields.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

data class UserProfileUrl(
    @get:PropertyName("name") @set:PropertyName("name") var name: String? = null,
    @get:PropertyName("url") @set:PropertyName("url") var url: String? = null
)
