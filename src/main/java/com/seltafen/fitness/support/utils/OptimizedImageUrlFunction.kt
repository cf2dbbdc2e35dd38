package com.seltafen.fitness.support.utils

/**
 * Same as [String.optimizedImageUrl], for callers passing the address as an argument.
 */
fun optimizedImageUrl(url: String?): String? = url.optimizedImageUrl()
