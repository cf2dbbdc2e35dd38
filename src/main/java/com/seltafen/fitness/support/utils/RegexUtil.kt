package com.seltafen.fitness.support.utils

object RegexUtil {
    fun isEmailValid(email: String?): Boolean = email?.trim()?.isValidMail() ?: false
}
