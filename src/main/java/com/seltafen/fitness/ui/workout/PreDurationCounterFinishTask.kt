/*
 * Runnable run when the pre-duration counter finishes, reading flags on the counter's view model
 * to choose between pausing and advancing.
 */
package com.seltafen.fitness.ui.workout

internal class PreDurationCounterFinishTask(
    private val counter: LiveWorkoutViewModel.PreDurationCounter
) :
    Runnable {
    /**
     * Unlike the other counters, this cancels the pre-duration counter itself before pausing when
     * backgrounded or info is shown; otherwise it advances if auto-scroll allows.
     */
    override fun run() {
        // Only an explicit true background flag pauses; null counts as foreground.
        if (counter.viewModel.isAppInBackground == true || counter.viewModel.isInfoShown) {
            counter.viewModel.preDurationCounter?.cancel()
            counter.viewModel.requestPause()
        } else {
            if (counter.viewModel.autoScrollEnabled) {
                counter.viewModel.jumpToNext()
            }
        }
    }
}
