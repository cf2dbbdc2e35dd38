/*
 * Wraps a no-argument callback in a named class, and invoking the wrapper calls the wrapped
 * function once.
 */
package com.seltafen.fitness.ui.livesession

/**
 * Defers the given callback so the dialog can run it on dismissal.
 */
internal class MessageDialogOkAction(val function: () -> Unit) : (() -> Unit) {
    override fun invoke() {
        function.invoke()
    }
}
