/*
 * Abstract Wrap base holding the exercises and favorites key strings.
 */
package com.seltafen.repository.components

abstract class BaseAppInfoWrap : Wrap {
   companion object {
      val EXERCISES = "exercises"
      val FAVORITES = "favorites"
   }
}
