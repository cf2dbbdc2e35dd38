/*
 * Runnable run when a duration counter finishes; it reads flags on the counter's view model to
 * choose between pausing and advancing.
 */
package com.seltafen.fitness.ui.workout

internal class DurationCounterFinishTask(
    private val counter: LiveWorkoutViewModel.DurationCounter
) :
    Runnable {
    /**
     * When the counter finishes while the app is backgrounded or info is shown, the workout pauses
     * instead of advancing; otherwise it advances only with auto-scroll on.
     */
    override fun run() {
        // isAppInBackground is nullable, and a null value counts as foreground.
        if (counter.viewModel.isAppInBackground == true || counter.viewModel.isInfoShown) {
            counter.viewModel.pauseCounter?.cancel()
            counter.viewModel.requestPause()
        } else {
            if (counter.viewModel.autoScrollEnabled) {
                counter.viewModel.jumpToNext()
            }
        }
    }
}
