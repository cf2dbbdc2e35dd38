/*
 * Returns the Android write-external-storage permission constant from a no-argument function, the
 * same string on every call.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.Manifest

/**
 * Storage permission asked before picking from the gallery or the documents.
 */
internal object ChatWritePermission : () -> String {
    override fun invoke(): String = Manifest.permission.WRITE_EXTERNAL_STORAGE
}
