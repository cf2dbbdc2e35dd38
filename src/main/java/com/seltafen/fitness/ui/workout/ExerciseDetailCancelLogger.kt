/*
 * One shared cancel listener that writes a fixed marker through dump whenever a dialog it is
 * attached to is cancelled.
 */
package com.seltafen.fitness.ui.workout

import android.content.DialogInterface

import com.seltafen.fitness.support.utils.dump

/**
 * Cancel listener that only logs through dump; the dialog is not touched.
 */
internal object ExerciseDetailCancelLogger : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) = "setOnCancelListener".dump()
}
