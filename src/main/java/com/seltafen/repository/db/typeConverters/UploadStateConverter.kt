package com.seltafen.repository.db.typeConverters

import com.seltafen.fitness.support.common.UploadState

class UploadStateConverter {
    /**
     * Throws for unknown names; renaming an UploadState constant invalidates stored rows.
     */
    fun stringToUploadState(uploadStateString: String): UploadState {
        return UploadState.valueOf(uploadStateString)
    }

    fun uploadStateToString(uploadState: UploadState): String {
        return uploadState.name
    }
}
