/*
 * Requires subclasses to show a preview of the image at a given destination path.
 */
package com.seltafen.fitness.modules.profile.view.userprofilefragments

import com.seltafen.fitness.ui.core.PlainFragment

abstract class AbstractProfileImagePreviewFragment : PlainFragment() {
    abstract fun showImagePreview(destinationPath: String)
}
