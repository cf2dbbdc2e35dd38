package com.seltafen.fitness.ui.auth

/**
 * Callback which does nothing
 */
internal object LoginErrorPopUpNoOpAction : () -> Unit {
    /**
     * Used where an error pop-up needs an action after it closes but none is wanted.
     */
    override fun invoke() {
    }
}
