/*
 * A vertical LinearLayout holding two text views built in code; isActive toggles the title's
 * weight and setSubtitle shows or hides the second line.
 */
package com.seltafen.fitness.ui.sequencelayout

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView

/**
 * One step of a vertical sequence: a title with an optional subtitle below it; the active step's
 * title is shown in bold.
 */
class SequenceStep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val titleView = AppCompatTextView(context)
    private val subtitleView = AppCompatTextView(context)

    init {
        orientation = VERTICAL
        setPadding(0, 8.toPx(), 0, 8.toPx())
        addView(titleView)
        addView(subtitleView)
        // The subtitle starts hidden, so a step without setSubtitle takes only the title's height.
        subtitleView.visibility = GONE
    }

    var isActive: Boolean = false
        set(value) {
            field = value
            // Applied on every assignment, including a repeat of the current value.
            titleView.setTypeface(null, if (value) Typeface.BOLD else Typeface.NORMAL)
        }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setSubtitle(subtitle: CharSequence?) {
        subtitleView.text = subtitle
        // Null or empty text hides the line, so no blank gap is left under the title.
        subtitleView.visibility = if (subtitle.isNullOrEmpty()) GONE else VISIBLE
    }
}
