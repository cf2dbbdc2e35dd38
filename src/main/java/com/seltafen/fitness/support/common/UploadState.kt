package com.seltafen.fitness.support.common

/**
 * Stage of a file upload; stored by name in the upload table.
 */
enum class UploadState {
    /**
     * Stored by name: renaming an entry breaks upload rows already saved.
     */
    INITIALIZED, UPLOADING, UPLOADED, FAILED
}
