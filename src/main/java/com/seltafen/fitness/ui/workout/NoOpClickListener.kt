/*
 * A click listener that ignores every click, shared as one object.
 */
package com.seltafen.fitness.ui.workout

import android.view.View

object NoOpClickListener : View.OnClickListener {
  override fun onClick(v: View?) {

  }
}
