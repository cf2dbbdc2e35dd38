/*
 * Holds the latest resource of one home data source, with its type and an optional document
 * reference.
 */
package com.seltafen.fitness.modules.home.viewmodel

import com.seltafen.fitness.support.common.Resource
import com.google.firebase.firestore.DocumentReference

data class HomeDataResource(
    var docReferenceType: ReferenceIdType,
    var resource: Resource<*>,
    var documentReference: DocumentReference? = null
)
