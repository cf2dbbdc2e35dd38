/*
 * Groups Link items under an enabled flag, both nullable when Firestore omits them.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

data class Links(
    @get:PropertyName("enabled") @set:PropertyName("enabled") var enabled: Boolean? = null,
    @get:PropertyName("items") @set:PropertyName("items") var items: List<Link>? = null
)
