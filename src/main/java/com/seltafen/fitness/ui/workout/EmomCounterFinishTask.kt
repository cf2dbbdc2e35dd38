/*
 * Runnable run when an EMOM counter finishes, acting on the state held by the counter's view
 * model.
 */
package com.seltafen.fitness.ui.workout

internal class EmomCounterFinishTask(private val counter: LiveWorkoutViewModel.EmomCounter) :
    Runnable {
    /**
     * On finish, pause if backgrounded or info is shown, cancelling the pause counter first;
     * otherwise advance to the next item when auto-scroll is enabled.
     */
    override fun run() {
        // Only an explicit true background flag pauses; null counts as foreground.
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
