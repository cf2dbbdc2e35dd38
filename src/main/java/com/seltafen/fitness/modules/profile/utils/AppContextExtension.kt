/*
 * Context extensions that look up a string by key on the trainer from TrainerRepository, with a
 * fallback to a string resource and optional placeholder filling.
 */
package com.seltafen.fitness.modules.profile.utils

import android.content.Context

import com.seltafen.repository.core.TrainerRepository

fun Context.keyToString(name: String, fallBackStringId:Int):String{
    val trainerVal = TrainerRepository.getTrainer()?.getString(name);
    return trainerVal ?: this.getString(fallBackStringId)
}

fun Context.keyToString(name: String):String?{
    return TrainerRepository.getTrainer()?.getString(name)
}

fun Context.keyToString(name: String, fallBackStringId:Int, vararg replacement:String):String{
    var str = keyToString(name, fallBackStringId)
    // Placeholders are first unified to %@ and then filled left to right. For example, "Hi %s, %@"
    // with A and B gives "Hi A, B".
    if(str.contains("%@") || str.contains("%s")) {
        str = str.replace("%s", "%@")
        // Extra replacements are ignored, and any placeholders left without a value stay as %@.
        replacement.forEachIndexed { _, value ->
            str = str.replaceFirst("%@", value)
        }
    }
    return str
}
