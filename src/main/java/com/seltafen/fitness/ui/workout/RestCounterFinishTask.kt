/*
 * Runnable run when a rest counter finishes, acting on the state held by the counter's view model.
 */
package com.seltafen.fitness.ui.workout

internal class RestCounterFinishTask(private val counter: LiveWorkoutViewModel.RestCounter) :
    Runnable {
    /**
     * A finished rest counter pauses the workout when backgrounded or info is shown; otherwise it
     * moves to the next item only with auto-scroll on.
     */
    override fun run() {
        if (counter.viewModel.isAppInBackground == true || counter.viewModel.isInfoShown) {
            // The view model's pause counter is cancelled before the pause request, not the rest
            // counter itself.
            counter.viewModel.pauseCounter?.cancel()
            counter.viewModel.requestPause()
        } else {
            if (counter.viewModel.autoScrollEnabled) {
                counter.viewModel.jumpToNext()
            }
        }
    }
}
