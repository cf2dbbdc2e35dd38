/*
 * Pairs a Resource with the ReferenceIdType that tags its kind of home data, plus an optional
 * Firestore DocumentReference.
 */
package com.seltafen.fitness.modules.home.model

import com.seltafen.fitness.support.common.Resource
import com.google.firebase.firestore.DocumentReference

data class HomeDataResource(
   var docReferenceType: ReferenceIdType,
   var resource: Resource<*>,
   var documentReference: DocumentReference? = null
)
