/*
 * Image view that, when aspect is positive, sets its height from its measured width, ignoring the
 * height constraint.
 */
package com.seltafen.fitness.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class ASImageView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
  /**
   * Width-to-height ratio; the default -1 turns the rule off, so both sizes come straight from the
   * measure specs.
   */
  var aspect: Float? = -1f
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    var width = MeasureSpec.getSize(widthMeasureSpec)
    var height = MeasureSpec.getSize(heightMeasureSpec)
    if (aspect!! > 0)
      // A width of 600 with an aspect of 1.5 gives a height of 400.
      height = (width / aspect!!).toInt()
    setMeasuredDimension(width, height)
  }
}
