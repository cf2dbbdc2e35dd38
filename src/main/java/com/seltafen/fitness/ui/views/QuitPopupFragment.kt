/*
 * Builds a two-button confirmation dialog from an arguments bundle: title, message, button texts,
 * cancelability and a styling flag for the negative button. viewInitialization reads the bundle
 * and binds the views. A button whose text is null or empty is hidden. Each button first runs its
 * listener property and then dismisses. onStart sizes the window to a fixed fraction of the screen
 * width with a transparent background.
 */
package com.seltafen.fitness.ui.views

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.support.extension.getColorFromRes
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.setViewBackgroundWithoutResettingPadding
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.PlainDialogFragment

class QuitPopupFragment : PlainDialogFragment() {

  /**
   * These are plain properties that do nothing by default, so a button without an assigned
   * listener only closes the dialog.
   */
  var positiveClickListener: () -> Unit = {}
  var negativeClickListener: () -> Unit = {}

  override fun getLayoutRes(): Int = R.layout.fragment_quit_popup

  override fun onStart() {
    super.onStart()
    // A screen width of 1080 gives 918.0, which becomes 918 below.
    val width = getScreenWidth() * DIALOG_WIDTH_IN_PERCENTAGE

    dialog?.window?.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    // Replaces the window's default background, so only the layout's own drawing is visible.
    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
  }

  override fun viewInitialization(view: View) {
    super.viewInitialization(view)
    // Throws if no arguments were set.
    val bundle = requireArguments()
    val title = bundle.getString("title")
    val message = bundle.getString("message")
    // The dialog stays cancelable unless the bundle says otherwise. The styling flag below
    // defaults to false.
    val isCancelable = bundle.getBoolean("cancelable", true)
    val positiveBtnTxt = bundle.getString("positive_btn_txt")
    val negativeBtnTxt = bundle.getString("negative_btn_txt")
    val isNegativeBtnPositive = bundle.getBoolean("is_nagative_btn_positive")
    requireView().findViewById<AppCompatTextView>(R.id.title).text = title
    requireView().findViewById<AppCompatTextView>(R.id.message).text = message
    requireView().findViewById<AppCompatTextView>(R.id.btnYes).text = positiveBtnTxt
    // Hides the button rather than showing it blank.
    requireView().findViewById<AppCompatTextView>(R.id.btnNo).visibility =
      if (negativeBtnTxt.isNullOrEmpty()) {
        View.GONE
      } else {
        View.VISIBLE
      }
    requireView().findViewById<AppCompatTextView>(R.id.btnYes).visibility =
      if (positiveBtnTxt.isNullOrEmpty()) {
        View.GONE
      } else {
        View.VISIBLE
      }
    requireView().findViewById<AppCompatTextView>(R.id.btnNo).text = negativeBtnTxt
    isCancelable.let(::setCancelable)

    // When true, the No button gets a drawable applied through a helper that keeps its padding.
    // Otherwise it gets a transparent background colour.
    if (isNegativeBtnPositive) {
      requireView().findViewById<AppCompatTextView>(R.id.btnNo)
        .setViewBackgroundWithoutResettingPadding(R.drawable.negative_button_shape)
    } else {
      requireView().findViewById<AppCompatTextView>(R.id.btnNo)
        .setBackgroundColor(requireContext().getColorFromRes(R.color.transparent))
    }
    // The listener runs before the dialog is dismissed.
    requireView().findViewById<AppCompatTextView>(R.id.btnYes).setOnClickListener {
      positiveClickListener()
      dismiss()
    }
    requireView().findViewById<AppCompatTextView>(R.id.btnNo).setOnClickListener {
      negativeClickListener()
      dismiss()
    }
  }
}

/**
 * The fraction of the screen width used in onStart.
 */
private const val DIALOG_WIDTH_IN_PERCENTAGE = 0.85
