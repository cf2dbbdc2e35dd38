/*
 * Wraps one account id mapped to the Firestore field "paypalAccountId"; it extends Model and has
 * no Parcel code.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class PaypalAccount(
    @get:PropertyName("paypalAccountId")
    @set:PropertyName("paypalAccountId")
    var paypalAccountId: String? = null

) : Model()
