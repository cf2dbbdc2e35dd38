package com.seltafen.fitness.support.extension

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.seltafen.fitness.support.utils.firstAndLastInitials

/**
 * Minimum time between two handled clicks, so a double tap does not run an action twice.
 */
private const val SAFE_CLICK_INTERVAL = 1000L

/**
 * Like setOnClickListener, but clicks within a second of the last handled one are ignored.
 */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    // Each call gets its own timestamp, so the interval is per view. Setting a new listener starts
    // afresh.
    var lastClickTime = 0L
    setOnClickListener {
        // elapsedRealtime is monotonic, so changing the wall clock cannot block or double clicks.
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < SAFE_CLICK_INTERVAL) return@setOnClickListener
        lastClickTime = now
        onSafeClick(it)
    }
}

/**
 * Shows the view when [show] is true, else sets it to [hiddenState] (GONE unless told).
 */
fun View.toggleVisibility(show: Boolean, hiddenState: Int = View.GONE) {
    // With INVISIBLE the view keeps its layout space. With GONE it does not.
    visibility = if (show) View.VISIBLE else hiddenState
}

/**
 * VISIBLE when [visible] is true, else GONE.
 */
fun View.setVisibility(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Sets the background drawable and keeps the padding the view had, which setBackgroundResource
 * would replace with the drawable's own padding.
 */
fun View.setViewBackgroundWithoutResettingPadding(@DrawableRes backgroundRes: Int) {
    // The padding is read before the call, because setBackgroundResource replaces it with the
    // drawable's padding.
    val left = paddingLeft
    val top = paddingTop
    val right = paddingRight
    val bottom = paddingBottom
    setBackgroundResource(backgroundRes)
    setPadding(left, top, right, bottom)
}

/**
 * Sets the drawable and fades it in.
 */
fun ImageView.setImageDrawableWithAnimation(drawable: Drawable, duration: Long = 300L) {
    setImageDrawable(drawable)
    startAnimation(AlphaAnimation(0f, 1f).apply {
        this.duration = duration
        interpolator = DecelerateInterpolator()
    })
}

/**
 * Animates the bar from its current progress to [progress].
 */
fun ProgressBar.setAnimatedProgress(progress: Int, duration: Long = 300L) {
    // "progress" is found by name through setProgress, so the property name must stay as is.
    ObjectAnimator.ofInt(this, "progress", this.progress, progress).apply {
        this.duration = duration
        interpolator = DecelerateInterpolator()
        start()
    }
}

/**
 * Calls [onChanged] with the new text after each change.
 */
fun EditText.onTextChanged(onChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Runs before afterTextChanged, once per edit. Null text is passed as "".
            onChanged(s?.toString() ?: "")
        }

        override fun afterTextChanged(s: Editable?) {}
    })
}

/**
 * The text as a String ("" when there is none).
 */
val TextView.stringText: String
    get() = text?.toString() ?: ""

/**
 * Shows the initials of [name] on a filled circle in the colour of the app's accent.
 */
fun ImageView.textAvatar(name: String?) {
    // Before layout the width is 0, so a 48dp bitmap is drawn instead.
    val size = (if (width > 0) width else dipToPixels(context, 48f)).coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, com.seltafen.fitness.R.color.fd_highlight)
    }
    canvas.drawCircle(size / 2f, size / 2f, size / 2f, circlePaint)
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, com.seltafen.fitness.R.color.white)
        // The letters are 40% of the circle's diameter.
        textSize = size * 0.4f
        textAlign = Paint.Align.CENTER
    }
    // Ascent is negative, so this moves the baseline to centre the glyphs vertically rather than
    // their bottoms.
    val baseline = size / 2f - (textPaint.descent() + textPaint.ascent()) / 2f
    canvas.drawText(name?.trim()?.firstAndLastInitials() ?: "", size / 2f, baseline, textPaint)
    setImageBitmap(bitmap)
}
