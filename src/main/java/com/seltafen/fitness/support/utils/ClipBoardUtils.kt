package com.seltafen.fitness.support.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

object ClipBoardUtils {
    /**
     * Puts [text] on the clipboard under [label]; shows [toastMessage] when [showToast] is set.
     */
    fun copyTextToClipboard(
        context: Context,
        text: String,
        label: String = "",
        showToast: Boolean = false,
        toastMessage: String = ""
    ) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
        if (showToast && toastMessage.isNotEmpty()) {
            Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show()
        }
    }
}
