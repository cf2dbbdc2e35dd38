package com.seltafen.fitness.support.common

/**
 * The three progress photo angles; stored by name in the upload table.
 */
enum class ProgressImageType {
    FRONT, SIDE, BACK
}
