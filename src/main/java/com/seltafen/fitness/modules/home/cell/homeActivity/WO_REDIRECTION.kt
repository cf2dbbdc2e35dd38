/*
 * Four redirect kinds: workout and program, each with a future variant.
 */
package com.seltafen.fitness.modules.home.cell.homeActivity

enum class WO_REDIRECTION {
    WORKOUT,
    PROGRAM,
    WORKOUT_FUTURE,
    PROGRAM_FUTURE
}
