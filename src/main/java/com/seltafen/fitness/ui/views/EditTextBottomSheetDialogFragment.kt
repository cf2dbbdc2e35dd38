/*
 * Shows a bottom sheet with a single text field, prefilled from the "pre_text" argument, and hands
 * the final text to a registered TextReceiver when the sheet is dismissed. Callers build it with
 * newInstance, register a receiver with addTextWatcher and show it. viewInitialization switches
 * the host activity window to pan mode and fills the field. onStart focuses the field and raises
 * the keyboard. onDismiss delivers the text and drops the receiver, and onDestroy puts the window
 * back to resize mode.
 */
package com.seltafen.fitness.ui.views

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseBottomSheetDialogFragment
import com.seltafen.fitness.ui.core.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class EditTextBottomSheetDialogFragment : BaseBottomSheetDialogFragment<BaseViewModel>() {
  override val viewModel: BaseViewModel by viewModel()

  /**
   * Cleared in onDismiss right after delivery, so each registration gets at most one callback.
   */
  private var textReceiver: TextReceiver? = null

  interface TextReceiver {
    fun onTextReceived(text: String)
  }

  override fun getTheme(): Int {
    return R.style.CustomBottomSheetDialog
  }

  override fun getLayoutRes(): Int {
    return R.layout.layout_bottom_sheet_edit_text
  }

  override fun viewInitialization(view: View) {
    super.viewInitialization(view)
    // This changes the activity's window, not the dialog's, so onDestroy has to restore it.
    updateSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    setDialog()
  }

  private fun updateSoftInputMode(inputModeFlag: Int) = requireActivity().window?.apply {
    setSoftInputMode(inputModeFlag)
  }

  private fun setDialog() {
    // A missing argument leaves the field empty.
    val previousText = arguments?.getString("pre_text") ?: ""
    requireView().findViewById<AppCompatEditText>(R.id.edtReview).append(previousText)
    setCancelable(true)

    requireView().findViewById<AppCompatButton>(R.id.btn_done)
      .setOnClickListener {
        // The button only dismisses. The text is sent from onDismiss, so closing the sheet by
        // cancelling also delivers it.
        dismiss()
      }
  }

  override fun onStart() {
    super.onStart()
    openKeyboard()
  }

  private fun openKeyboard() {
    // Posting runs focus and keyboard after onStart returns rather than during it.
    requireView().findViewById<AppCompatEditText>(R.id.edtReview).post {
      requireView().findViewById<AppCompatEditText>(R.id.edtReview).requestFocus()
      KeyboardUtil.showKeyboard(requireView().findViewById<AppCompatEditText>(R.id.edtReview))
    }
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    // Null editor text is delivered as an empty string.
    textReceiver?.onTextReceived(
      requireView().findViewById<AppCompatEditText>(R.id.edtReview).text?.toString() ?: ""
    )
    removeTextWatcher()
  }

  fun addTextWatcher(receiver: TextReceiver) {
    textReceiver = receiver
  }

  fun removeTextWatcher() {
    textReceiver = null
  }

  override fun onDestroy() {
    super.onDestroy()
    updateSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
  }

  companion object {
    const val TAG = "EditTextBottomSheetDialogFragment"
    /**
     * Stores the text under the same "pre_text" key that setDialog reads.
     */
    fun newInstance(previousText: String): EditTextBottomSheetDialogFragment {
      val arg = Bundle()
      arg.putString("pre_text", previousText)
      val fragment = EditTextBottomSheetDialogFragment()
      fragment.arguments = arg
      return fragment
    }
  }
}
