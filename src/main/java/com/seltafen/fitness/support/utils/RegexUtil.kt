/*
 * Trims the email, then returns false on null or empty, else the platform email pattern must match
 * it whole.
 */
package com.seltafen.fitness.support.utils

import android.util.Patterns

object RegexUtil {
    fun isEmailValid(email: String?): Boolean = email?.trim()?.isValidMail() ?: false
}

fun String.isValidMail(): Boolean {
    if (this.isEmpty())
        return false
    return Patterns.EMAIL_ADDRESS.matcher(this).matches()
}
