package com.seltafen.fitness.support.utils

/**
 * Same as [String.firstAndLastInitials]; "" for no name.
 */
fun firstAndLastInitials(name: String?): String = name?.firstAndLastInitials() ?: ""
