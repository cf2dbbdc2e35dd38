package com.seltafen.fitness.ui.core

import android.content.Intent

/**
 * Implemented by a parent fragment that takes actions from its child fragments, described by the
 * intent's action and extras.
 */
interface ChildFragmentListener {
    /**
     * Every child action arrives here, told apart by the intent's action and extras.
     */
    fun setupFragmentAction(intent: Intent)
}
