/*
 * Compresses a file through the shared default Compressor, returning the output file or null.
 */
package com.seltafen.fitness.support.imageCompression

import android.content.Context
import java.io.File

fun File.compressToFile(context: Context): File? = Compressor.getDefault(context).compressToFile(this)
