package com.seltafen.fitness.support.utils

// No-op
fun String.dump() {
}

// No-op
fun String.dumpError() {
}
