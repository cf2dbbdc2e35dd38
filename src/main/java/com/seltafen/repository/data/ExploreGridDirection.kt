/*
 * The two directions an explore grid can take: horizontal and vertical.
 */
package com.seltafen.repository.data

enum class ExploreGridDirection {
    HORIZONTAL,
    VERTICAL
}
