/*
 * Lists the explore tabs, each with a stored key and a display label.
 */
package com.seltafen.repository.data

enum class ExploreTabType(
        val value: String,
        val displayValue: String,
         val localEnable: Boolean = true,
    val localBookmarkEnabled: Boolean = true
) {
    /**
     * Only RESOURCES turns bookmarks off.
     */
    WORKOUT("workout", "Workout"), NUTRITION("nutrition", "Nutrition"), RESOURCES("resources", "Resources",
        localBookmarkEnabled = false)
}
