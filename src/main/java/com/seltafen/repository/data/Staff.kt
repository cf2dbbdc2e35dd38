/*
 * Staff record mapped to Firestore fields through PropertyName annotations. Every property
 * defaults to null, so a no-argument constructor exists for deserialization. Meta keys each string
 * to a TrainerProfile.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

data class Staff(
    @get:PropertyName("email") @set:PropertyName("email") var email: String? = null,
    @get:PropertyName("name") @set:PropertyName("name") var name: String? = null,
    @get:PropertyName("unit_system") @set:PropertyName("unit_system") var unit_system: String? = null,
    @get:PropertyName("time_zone") @set:PropertyName("time_zone") var timeZone: String? = null,
    @get:PropertyName("meta") @set:PropertyName("meta") var meta: HashMap<String, TrainerProfile>? = null
)
