/*
 * Enumerates three running states: not started, paused and resumed.
 */
package com.seltafen.fitness.ui.enums

enum class RunningState{
    NOT_STARTED,
    PAUSED,
    RESUMED
}
