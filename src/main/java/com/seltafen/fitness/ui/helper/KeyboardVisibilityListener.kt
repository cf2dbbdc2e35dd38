/*
 * Receives KeyboardVisibilityDetector's changes: true once the keyboard shows, false once it
 * hides.
 */
package com.seltafen.fitness.ui.helper

interface KeyboardVisibilityListener {
    fun onKeyboardVisibilityChanged(keyboardVisible: Boolean)
}
