package com.seltafen.fitness.support.common

/**
 * The three progress photo angles; stored by name in the upload table. [firestoreKey] is the
 * angle's key in stored photo names, the same as CheckInImageType's key.
 */
enum class ProgressImageType(val firestoreKey: String) {
    /**
     * Both the names and the keys are stored, so renaming either one breaks saved data.
     */
    FRONT("front"), SIDE("side"), BACK("back")
}
