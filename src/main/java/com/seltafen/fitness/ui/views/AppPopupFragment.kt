/*
 * Builds a popup with a title, a message and up to three actions, all read from the fragment's
 * arguments bundle. The caller sets the three lambda fields, and each click runs its lambda and
 * then dismisses the dialog. onStart sizes the window and makes its background transparent so that
 * only the layout's own shape shows. The arguments are read in viewInitialization, so the bundle
 * must be attached before the view is created.
 */
package com.seltafen.fitness.ui.views

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.PlainDialogFragment

/**
 * Fraction of the screen width the window takes; a 1080-pixel screen gives a 918-pixel dialog.
 */
private const val DIALOG_WIDTH_IN_PERCENTAGE = 0.85

class AppPopupFragment : PlainDialogFragment() {
  /**
   * Each action defaults to a no-op, so an unset listener still dismisses the dialog.
   */
  var positiveClickListener: () -> Unit = {}
  var negativeClickListener: () -> Unit = {}
  var endAction: () -> Unit = {}

  override fun getLayoutRes() = R.layout.fragment_app_dialog

  override fun onStart() {
    super.onStart()
    val width = DIALOG_WIDTH_IN_PERCENTAGE * getScreenWidth()
    // Window size is applied in onStart, once the dialog window exists; the height wraps the
    // content.
    dialog?.window?.setLayout(
      width.toInt(),
      ViewGroup.LayoutParams.WRAP_CONTENT
    )

    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
  }

  override fun viewInitialization(view: View) {
    super.viewInitialization(view)

    val title = requireArguments().getString("title")
    val message = requireArguments().getString("message")
    // If the key is absent, the dialog can be cancelled.
    val isCancelable = requireArguments().getBoolean("cancelable", true)
    val positiveBtnText = requireArguments().getString("positive_btn_txt")
    val negativeBtnText = requireArguments().getString("negative_btn_txt")
    val endActionText = requireArguments().getString("end_action_txt")

    requireView().findViewById<AppCompatTextView>(R.id.title).text = title
    requireView().findViewById<AppCompatTextView>(R.id.title).text = title
    requireView().findViewById<AppCompatTextView>(R.id.message).text = message
    requireView().findViewById<AppCompatTextView>(R.id.btnYes).text = positiveBtnText
    // A button whose text is null or empty is hidden, so leaving out negative_btn_txt gives a
    // single-button popup.
    requireView().findViewById<AppCompatTextView>(R.id.btnNo).visibility =
      if (negativeBtnText.isNullOrEmpty()) View.GONE else View.VISIBLE
    requireView().findViewById<AppCompatTextView>(R.id.btnYes).visibility =
      if (positiveBtnText.isNullOrEmpty()) View.GONE else View.VISIBLE
    requireView().findViewById<AppCompatTextView>(R.id.btnNo).text = negativeBtnText
    requireView().findViewById<AppCompatTextView>(R.id.tv_end_action).text = endActionText
    // Unlike the buttons, the end action is judged with isNullOrBlank, so text made only of
    // whitespace counts as absent.
    Visibility(
      !endActionText.isNullOrBlank(),
      requireView().findViewById<AppCompatTextView>(R.id.tv_end_action)
    )

    setCancelable(isCancelable)

    // The listener runs before dismiss, so it is called while the fragment is still attached.
    requireView().findViewById<AppCompatTextView>(R.id.btnYes).setOnClickListener {
      positiveClickListener()
      this.dismiss()
    }

    requireView().findViewById<AppCompatTextView>(R.id.btnNo).setOnClickListener {
      negativeClickListener()
      this.dismiss()
    }

    requireView().findViewById<AppCompatTextView>(R.id.tv_end_action).setOnClickListener {
      endAction()
      this.dismiss()
    }


  }
}
