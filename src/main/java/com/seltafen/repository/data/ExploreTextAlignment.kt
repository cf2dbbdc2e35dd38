/*
 * A fixed set of text alignment choices.
 */
package com.seltafen.repository.data

enum class ExploreTextAlignment {
    /**
     * Ordinals run RIGHT=0, CENTER=1, LEFT=2.
     */
    RIGHT, CENTER, LEFT
}
