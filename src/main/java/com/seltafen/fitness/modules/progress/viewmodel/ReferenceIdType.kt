/*
 * Separates measurement-progress references from user-data references, the kinds held by
 * ProgressDataResource.
 */
package com.seltafen.fitness.modules.progress.viewmodel

enum class ReferenceIdType {
    MEASUREMENT_PROGRESS, USER_DATA
}
