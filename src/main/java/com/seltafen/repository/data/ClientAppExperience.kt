/*
 * Records whether the client app experience was completed, plus its date and update timestamps, as
 * Firestore fields that all default to null; it does not extend Model.
 */
package com.seltafen.repository.data

import androidx.annotation.Keep
import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName

@Keep
data class ClientAppExperience constructor(
    @get:PropertyName("completed")
    @set:PropertyName("completed")
    var completed: Boolean? = null,
    @get:PropertyName("date")
    @set:PropertyName("date")
    var date: Timestamp? = null,
    @get:PropertyName("updateDate")
    @set:PropertyName("updateDate")
    var updateDate: Timestamp? = null
)
