package com.seltafen.fitness.support.extension

/**
 * Enum class representing different screen sizes for responsive UI design.
 *
 * This enum can be used to categorize applications or components based on their
 * intended display size, allowing for adaptive layouts and design adjustments
 * to ensure optimal user experience across various devices.
 */
enum class ScreenSize {
    /**
     * Declaration order fixes ordinals: NORMAL is 0, SMALL is 1.
     */
    NORMAL,
    SMALL
}
