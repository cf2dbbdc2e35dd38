/*
 * Callback for tapped TnCAndPrivacy content, with a name and data.
 */
package com.seltafen.fitness

interface OnTnCAndPrivacy {
    fun onContentClicked(name: String, data: String)

}
