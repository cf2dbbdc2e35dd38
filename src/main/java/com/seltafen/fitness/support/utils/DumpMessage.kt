package com.seltafen.fitness.support.utils

/**
 * Same as [String.dump], for callers passing the message as an argument.
 */
fun dump(message: String) = message.dump()

/**
 * Same as [String.dumpError], for callers passing the message as an argument.
 */
fun dumpError(message: String) = message.dumpError()
