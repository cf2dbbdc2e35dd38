/*
 * One shared dismiss listener that writes a fixed marker through dump whenever a dialog it is
 * attached to is dismissed.
 */
package com.seltafen.fitness.ui.workout

import android.content.DialogInterface

import com.seltafen.fitness.support.utils.dump

/**
 * Dismiss listener that only logs through dump; the dialog is not touched.
 */
internal object ExerciseDetailDismissLogger : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) = "setOnDismissListener".dump()
}
