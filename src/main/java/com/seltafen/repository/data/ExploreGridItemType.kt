/*
 * Three grid item layouts: text over image, image only, text below image.
 */
package com.seltafen.repository.data

enum class ExploreGridItemType {
    TEXT_OVER_IMAGE,
    IMAGE_ONLY,
    TEXT_BELOW_IMAGE
}
