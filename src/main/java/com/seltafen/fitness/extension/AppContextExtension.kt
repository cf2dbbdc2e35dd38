/*
 * Builds display text for a key, preferring the current trainer's string from TrainerRepository
 * and falling back to an app resource; the last overload then fills placeholders.
 */
package com.seltafen.fitness.extension

import android.content.Context
import androidx.annotation.StringRes
import com.seltafen.fitness.support.extension.getStringWithId
import com.seltafen.repository.core.TrainerRepository

fun Context.keyToString(name: String): String {
    return TrainerRepository.getTrainer()?.getString(name)
        ?: getStringWithId(this, name)
}

fun Context.keyToString(name: String, @StringRes fallBackStringId: Int): String {
    return TrainerRepository.getTrainer()?.getString(name) ?: getString(fallBackStringId)
}

fun Context.keyToString(name: String, @StringRes fallBackStringId: Int, vararg replacement: String): String {
    var string = keyToString(name, fallBackStringId)
    // Both "%s" and "%@" become "%@", so replacements fill markers left to right: "Hi %s, %@" with
    // "A","B" gives "Hi A, B".
    if (string.contains("%@") || string.contains("%s")) {
        string = string.replace("%s", "%@")
        replacement.forEach {
            string = string.replaceFirst("%@", it)
        }
    }
    return string
}
