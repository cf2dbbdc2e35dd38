/*
 * Callback for a tapped link that receives its URL.
 */
package com.seltafen.fitness

interface OnLinkClickListener {
    fun onLinkClicked(url: String)
}
