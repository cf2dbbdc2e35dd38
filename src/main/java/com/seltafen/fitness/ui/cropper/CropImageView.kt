package com.seltafen.fitness.ui.cropper

/**
 * Crop-window settings shared by [CropImage]'s builder.
 */
class CropImageView private constructor() {

    /** When the crop window's rule-of-thirds guidelines are shown. */
    enum class Guidelines { OFF, ON_TOUCH, ON }
}
