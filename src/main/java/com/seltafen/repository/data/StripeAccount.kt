/*
 * Stripe account id and key, stored under Firestore fields of the same names. Both default to
 * null, so the object can be created empty.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class StripeAccount(@get:PropertyName("stripeAccountId")
                         @set:PropertyName("stripeAccountId") var stripeAccountId: String? = null,
                         @get:PropertyName("stripeAccountKey")
                         @set:PropertyName("stripeAccountKey") var stripeAccountKey: String? = null) :
    Model()
