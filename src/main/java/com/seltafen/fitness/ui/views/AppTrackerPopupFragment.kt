/*
 * Popup that offers Google Fit and Fitbit rows, plus an optional end action, all configured by the
 * fragment's arguments bundle. The caller assigns the three lambda fields, and tapping a row or
 * the end action runs its lambda and then dismisses the dialog. onStart sets the window to 85% of
 * the screen width with a transparent background. As with the other popup, the arguments must be
 * set before the view is created.
 */
package com.seltafen.fitness.ui.views

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.PlainDialogFragment

private const val DIALOG_WIDTH_IN_PERCENTAGE = 0.85

class AppTrackerPopupFragment : PlainDialogFragment() {
  var googleFitListener: () -> Unit = {}
  var fitbitListener: () -> Unit = {}
  var endAction: () -> Unit = {}

  override fun getLayoutRes() = R.layout.fragment_app_tracker_dialog

  override fun onStart() {
    super.onStart()
    val width = DIALOG_WIDTH_IN_PERCENTAGE * getScreenWidth()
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
    val isCancelable = requireArguments().getBoolean("cancelable", true)
    // getBoolean defaults to false, so a tracker row stays hidden unless its flag is passed as
    // true.
    val isGoogleFitEnabled = requireArguments().getBoolean("google_fit_enable")
    val isFitbitEnabled = requireArguments().getBoolean("fitbit_enable")
    val endActionText = requireArguments().getString("end_action_txt")

    requireView().findViewById<AppCompatTextView>(R.id.title).text = title
    requireView().findViewById<AppCompatTextView>(R.id.title).text = title
    requireView().findViewById<AppCompatTextView>(R.id.message).text = message
    requireView().findViewById<ConstraintLayout>(R.id.layoutGoogleFit).visibility =
      if (isGoogleFitEnabled) View.VISIBLE else View.GONE
    requireView().findViewById<ConstraintLayout>(R.id.layoutFitbit).visibility =
      if (isFitbitEnabled) View.VISIBLE else View.GONE
    requireView().findViewById<AppCompatTextView>(R.id.tv_end_action).text = endActionText
    // The end action shows only for text that is not blank.
    Visibility(
      !endActionText.isNullOrBlank(),
      requireView().findViewById<AppCompatTextView>(R.id.tv_end_action)
    )
    // Taken from the cancelable argument, which defaults to true.
    setCancelable(isCancelable)

    // The whole row is clickable, not just its text.
    requireView().findViewById<ConstraintLayout>(R.id.layoutGoogleFit).setOnClickListener {
      googleFitListener()
      this.dismiss()
    }

    requireView().findViewById<ConstraintLayout>(R.id.layoutFitbit).setOnClickListener {
      fitbitListener()
      this.dismiss()
    }

    // The end action also closes the dialog after its lambda runs.
    requireView().findViewById<AppCompatTextView>(R.id.tv_end_action).setOnClickListener {
      endAction()
      this.dismiss()

    }

  }

}
