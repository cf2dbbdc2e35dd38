/*
 * Shows a blocking progress dialog while one lookup runs, and hands its result to the caller. The
 * lookup is chosen by which key is present in the arguments. It is asked of
 * ProgressDialogViewModel, and its result is observed until it emits. The dialog then calls either
 * the success or the error callback and dismisses itself. The callbacks are lateinit and are set
 * only by getInstance, so the fragment must be created through it. Each result is cast to T
 * without a check, so the caller's T must match what the chosen branch delivers.
 */
package com.seltafen.fitness.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.seltafen.fitness.R
import com.seltafen.fitness.vms.ProgressDialogViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProgressDialogFragment<T> : DialogFragment() {

    /**
     * Receives the branch's result cast to T: a booking id, a Boolean, a pack object or a check-in
     * id.
     */
    private lateinit var onSuccess: (T) -> Unit
    private lateinit var onError: (Exception) -> Unit

    internal val viewModel: ProgressDialogViewModel by viewModel()

    companion object {

        val TAG : String = ProgressDialogFragment::class.java.name
        // Only one of these argument keys is acted on, the first found in the order checked by
        // setupViewModelObservers.
        const val KEY_CHECK_IN_DOC_ID = "check_in_doc_id"
        const val KEY_PACK_DOC_PATH = "pack_path"
        const val KEY_ADD_CHECK_IN = "add_check_in"
        const val KEY_LIVE_SESSION_LATEST_BOOKING = "latest_live_session"

        /**
         * arguments :
         * [KEY_CHECK_IN_DOC_ID] -> check_in document id
         */

        fun <T> getInstance(arguments: Bundle, successRunnable:(T)-> Unit,
                            errorRunnable : (Exception) -> Unit): ProgressDialogFragment<T> {
            // Arguments and both callbacks are assigned before the instance is returned, so they
            // are ready before onViewCreated reads them.
            val progressDialogFragment = ProgressDialogFragment<T>()
            progressDialogFragment.arguments = arguments
            progressDialogFragment.onSuccess = successRunnable
            progressDialogFragment.onError = errorRunnable
            return progressDialogFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_progress,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setDialog()
        setupViewModelObservers()
    }

    // ================================================================================
    // VIEW MODEL OBSERVERS
    // ================================================================================

    /**
     * setup view model observers for different screen scenarios
     */
    private fun setupViewModelObservers() {
       arguments?.let {
           // Checked top to bottom, so a bundle holding both a check-in id and a pack path only
           // loads the check-in. With none of the keys, nothing is observed and no callback runs.
           when {
               it.containsKey(KEY_CHECK_IN_DOC_ID)-> observeCheckInDoc()
               it.containsKey(KEY_PACK_DOC_PATH)->observePackDoc()
               it.containsKey(KEY_ADD_CHECK_IN)-> observeAddCheckIn()
               it.containsKey(KEY_LIVE_SESSION_LATEST_BOOKING)-> observeLatestLiveSessionBooking()
           }
       }
    }

    /**
     * observe live session latest upcoming booking
     */
    private fun observeLatestLiveSessionBooking() {
        arguments?.let {
            lifecycleScope.launch(Dispatchers.Main) {
                // The trailing elvis catches only a null return from getLatestUpcomingBooking,
                // because observe itself returns Unit. A null booking emitted later is reported
                // through the inner run instead.
                viewModel.getLatestUpcomingBooking()?.observe(
                    this@ProgressDialogFragment,
                    { booking ->
                        booking?.let { result ->
                            onSuccess(result.id as T)

                            // Dismissing right after the first callback means one emission decides
                            // the outcome.
                            dismiss()
                        } ?: run {
                            onError(Exception(getString(R.string.txt_error_oops_went_wrong)))
                            dismiss()
                        }
                    }) ?: run {
                    onError(Exception(getString(R.string.txt_error_oops_went_wrong)))
                    dismiss()
                }
            }
        }
    }

    /**
     * check if the check-in header card is clickable
     */
    private fun observeAddCheckIn() {
        arguments?.let {

            lifecycleScope.launch(Dispatchers.Main) {
                // This branch has no error path: every emitted value, true or false, is passed on
                // as the success result.
                viewModel.isCheckInHeaderCardClickable()
                    .observe(this@ProgressDialogFragment, { isClickable ->
                        onSuccess(isClickable as T)
                        dismiss()
                    })
            }
        }
    }

    /**
     * @see getActivePackWrap
     */
    private fun observePackDoc() {
        arguments?.let {
            it.getString(KEY_PACK_DOC_PATH)?.let { packPath ->
                lifecycleScope.launch(Dispatchers.Main) {

                    // A null result here means there is no source to observe, and it is reported
                    // as the generic error.
                    val result = viewModel.getActivePackWrap(packPath)

                    if (result != null) {
                        result.observe(this@ProgressDialogFragment, { pack ->
                            onSuccess(pack as T)
                            dismiss()
                        })
                    } else {
                        onError(Exception(getString(R.string.txt_error_oops_went_wrong)))
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * @see getCheckInWrapById
     */
    private fun observeCheckInDoc() {
        arguments?.let {

            // A missing or null id launches nothing, so neither callback fires.
            val id = it.getString(KEY_CHECK_IN_DOC_ID)

            id?.let { checkInDocId ->
                lifecycleScope.launch(Dispatchers.Main) {
                    viewModel.getCheckInWrapById(checkInDocId)
                        .observe(this@ProgressDialogFragment, { resource ->
                            if (resource.isSuccessful()) {
                                resource.data()?.let { check_in ->
                                    onSuccess(check_in.id as T)
                                    dismiss()
                                } ?: run {
                                    onError(Exception(getString(R.string.txt_error_oops_went_wrong)))
                                    dismiss()
                                }
                            } else {
                                onError(Exception(getString(R.string.txt_error_oops_went_wrong)))
                                dismiss()
                            }
                        })
                }
            }
        }
    }

    private fun setDialog() {
        dialog?.let {
            // The transparent window background leaves only the inflated progress layout visible.
            // Disabling cancel and outside touches keeps the dialog up until a callback has run.
            it.window?.setBackgroundDrawableResource(android.R.color.transparent)
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
        }
    }
}
