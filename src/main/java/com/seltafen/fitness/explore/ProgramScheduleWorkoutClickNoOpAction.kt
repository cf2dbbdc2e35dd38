/*
 * Fills a program schedule workout click callback slot with no effect.
 */
package com.seltafen.fitness.explore

/**
 * A single shared instance; invoking it does nothing.
 */
internal object ProgramScheduleWorkoutClickNoOpAction : Function0<Unit> {
    override fun invoke() {
    }
}
