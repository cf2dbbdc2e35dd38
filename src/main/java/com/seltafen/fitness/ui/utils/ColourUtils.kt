/*
 * Maps strings to entries of the avatar_background_colors integer array, or picks one at random;
 * the array is loaded once, through the Koin-injected Application, when the object is first used.
 */
package com.seltafen.fitness.ui.utils

import android.app.Application
import org.koin.core.KoinComponent
import org.koin.core.inject

object ColourUtils : KoinComponent {
  val app by inject<Application>()

  private val colorArray =
    app.resources.getIntArray(com.seltafen.fitness.ui.R.array.avatar_background_colors)
  private val noOfColors = colorArray.size

  fun getRandomColorId() = colorArray[(0 until noOfColors).random()]

  fun getRandomColorId(str: String) =
    if (str.isBlank()) {
      colorArray[0]
    } else {
      val seed = str.map { it.code }.sum()
      // Character codes are summed, so "ab" gives 97 + 98 = 195, and with 8 colours that picks
      // index 3; equal strings always get the same colour.
      colorArray[seed % noOfColors]
    }
}
