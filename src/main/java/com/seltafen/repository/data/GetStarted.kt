/*
 * Maps the substeps field to subSteps, which is null when absent.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

data class GetStarted(

    @get:PropertyName("substeps")
    @set:PropertyName("substeps")
    var subSteps: SubSteps? = null
)
