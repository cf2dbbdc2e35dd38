package com.seltafen.fitness.ui.livesession.fragment

/**
 * OK action of the plain alert; the alert closes itself and nothing else follows.
 */
internal object ShowDialogAction : () -> Unit {
    /**
     * Empty: dismissing is left to the alert itself.
     */
    override fun invoke() {
    }
}
