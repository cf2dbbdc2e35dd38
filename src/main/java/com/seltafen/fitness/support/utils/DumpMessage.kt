package com.seltafen.fitness.support.utils

/**
 * Same as [String.dump], for callers passing the message as an argument.
 */
fun dump(message: String) = message.dump()
