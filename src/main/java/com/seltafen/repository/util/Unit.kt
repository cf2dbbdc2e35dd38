/*
 * Holds a display suffix constant, exposed to Java through the class UnitKt.
 */
@file:JvmName("UnitKt")

package com.seltafen.repository.util

const val IMPERIAL_US_POSTFIX = " (US)"
