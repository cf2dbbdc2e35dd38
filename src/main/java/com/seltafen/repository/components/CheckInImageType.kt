/*
 * Lists check-in photo angles, each with a lowercase key and a capitalized display label.
 */
package com.seltafen.repository.components

enum class CheckInImageType(val key: String, val displayText: String) {
   FRONT("front", "Front"),
   SIDE("side", "Side"),
   BACK("back", "Back")
}
