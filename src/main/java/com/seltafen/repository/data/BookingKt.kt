@file:JvmName("BookingKt")

package com.seltafen.repository.data

/**
 * Top-level constant; JvmName keeps Java callers using BookingKt.
 */
const val FALLBACK_CANCEL_BY = 15
