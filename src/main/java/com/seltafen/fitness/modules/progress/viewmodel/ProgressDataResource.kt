/*
 * Pairs any Resource with the ReferenceIdType that names its reference.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import com.seltafen.fitness.support.common.Resource

data class ProgressDataResource(
    var docReferenceType: ReferenceIdType, var resource: Resource<*>
)
