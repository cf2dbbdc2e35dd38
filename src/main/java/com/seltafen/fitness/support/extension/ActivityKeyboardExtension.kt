package com.seltafen.fitness.support.extension

import android.app.Activity
import com.seltafen.fitness.support.helper.KeyboardUtil

/**
 * Hides the soft keyboard of this activity.
 */
fun Activity.hideKeyboard() = KeyboardUtil.hideKeyboard(this)
