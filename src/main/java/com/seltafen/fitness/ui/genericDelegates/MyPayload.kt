/*
 * Data class holding one inputType string; equal when the strings match.
 */
package com.seltafen.fitness.ui.genericDelegates

data class MyPayload(val inputType: String)
