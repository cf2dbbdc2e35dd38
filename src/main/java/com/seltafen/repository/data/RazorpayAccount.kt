/*
 * Holds one Razorpay account id mapped from Firestore, which stays null until the document
 * supplies one.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class RazorpayAccount(
        @get:PropertyName("razorpayAccountId") @set:PropertyName("razorpayAccountId") var razorpayAccountId: String? = null
) : Model()
