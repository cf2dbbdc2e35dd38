/*
 * Maps each home card display style to the string kept in v.
 */
package com.seltafen.repository.data

enum class HomeCardViewType(val v: String) {
    INFO("info"),
    TILES("tiles"),
    NO_VIEW_ALL("no_view_all")
}
