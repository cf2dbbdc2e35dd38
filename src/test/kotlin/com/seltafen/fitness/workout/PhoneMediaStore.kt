package com.seltafen.fitness.workout

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import org.robolectric.Robolectric

/**
 * The phone's media store for the tests (a system provider the host lacks): an image inserted gets the next
 * row id and its bytes are kept in a file of the app's cache, read and written through openFile.
 */
class PhoneMediaStore : ContentProvider() {
    /**
     * Row id i is rows[i - 1]. Rows are never deleted, so ids are never reused.
     */
    private val rows = ArrayList<ContentValues>()
    private val dir by lazy { File(context!!.cacheDir, "phone-media-store").apply { mkdirs() } }

    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows += ContentValues(values ?: ContentValues())
        // The id is the size after the add: the first insert gets 1, the second 2.
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }
    /**
     * The file is named after the last path segment (the row id) and opened in the caller's mode.
     * Reading an id never written throws FileNotFoundException.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(dir, uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode))
    /**
     * A non-numeric or unknown id, or a row without a MIME type, gives null.
     */
    override fun getType(uri: Uri) = uri.lastPathSegment?.toIntOrNull()?.let { rows.getOrNull(it - 1) }?.getAsString(MediaStore.MediaColumns.MIME_TYPE)
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        /**
         * Registered under MediaStore's authority, so media URIs resolve to this provider.
         */
        fun install() { Robolectric.setupContentProvider(PhoneMediaStore::class.java, MediaStore.AUTHORITY) }
    }
}
