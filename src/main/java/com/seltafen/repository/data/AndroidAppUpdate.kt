/*
 * Firestore model holding a minimum supported version string, stored under the field name
 * min_support_ver.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class AndroidAppUpdate(

    @set:PropertyName("min_support_ver")
    @get:PropertyName("min_support_ver")
    var minSupportVer: String? = null

): Model()
