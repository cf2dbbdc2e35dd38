package com.seltafen.fitness.support.utils

import android.util.Patterns

fun String.isValidMail(): Boolean {
    if (this.isEmpty())
        return false
    return Patterns.EMAIL_ADDRESS.matcher(this).matches()
}
