/*
 * Strips every "@" from the string, so "@coach" becomes "coach", while null stays null.
 */
package com.seltafen.fitness.intro

fun String?.instaHandle(): String? {
    return this?.replace("@", "") ?: this
}
