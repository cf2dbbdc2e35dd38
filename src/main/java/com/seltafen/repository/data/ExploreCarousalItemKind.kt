/*
 * Three carousel item kinds for explore, with no data or behavior.
 */
package com.seltafen.repository.data

enum class ExploreCarousalItemKind {
    WITH_SPACE,
    WITH_PEEK,
    EDGE_TO_EDGE
}
