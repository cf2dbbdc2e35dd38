/*
 * Three image shapes for explore items: rounded, circle and rectangle.
 */
package com.seltafen.repository.data

enum class ExploreImageShapeType {
    ROUNDED,
    CIRCLE,
    RECTANGLE
}
