package com.seltafen.fitness.ui.core

/**
 * Implemented by a host activity that wants to know when a [PlainFragment] finished setting up
 * its view.
 */
interface FragmentListener {
    /**
     * Called after the fragment's view is set up, so the host may use it.
     */
    fun onFragmentShowed()
}
