package com.seltafen.repository.db.typeConverters

import com.seltafen.fitness.support.common.ProgressImageType

// A missing type is stored as the string "null"
class ProgressImageTypeConverter {
    /**
     * "null" is checked before valueOf, so no constant may be named "null".
     */
    fun stringToProgressImageType(progressImageTypeString: String): ProgressImageType? {
        return if (progressImageTypeString == "null") null else ProgressImageType.valueOf(
            progressImageTypeString
        )
    }

    fun progressImageTypeToString(progressImageType: ProgressImageType?): String {
        return progressImageType?.name ?: "null"
    }
}
