/*
 * Three explore item kinds: grid, space and carousal.
 */
package com.seltafen.repository.data

enum class ExploreItemType {
    GRID,
    SPACE,
    CAROUSAL
}
