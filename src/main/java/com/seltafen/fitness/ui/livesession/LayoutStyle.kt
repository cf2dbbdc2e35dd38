package com.seltafen.fitness.ui.livesession

/**
 * Layout styles for arranging the views of a live session.
 */
internal enum class LayoutStyle {
    /**
     * Views share the screen side by side.
     */
    SPLIT,

    /**
     * One view floats over the other.
     */
    PIP
}
