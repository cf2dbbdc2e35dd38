/*
 * Lets the user rate a trainer and write a review, filled in with any review the view model
 * already holds, and sends it through SubmitReviewViewModel. viewInitialization wires the screen
 * in a fixed order: the title and rating listener, then the review observer, then the button
 * handlers. The rating bar decides whether submit is enabled. A submit reads the bar and the text
 * field, hides the keyboard and waits on the returned LiveData to either close the screen or show
 * an error.
 */
package com.seltafen.fitness.ui.userprofile.aboutTrainer

import android.os.Bundle
import android.view.View
import android.widget.RatingBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.viewmodel.SubmitReviewViewModel
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.repository.data.Reviews
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SubmitReviewFragment : BaseFragment<SubmitReviewViewModel>() {
    /**
     * Koin resolves this on first access. The unsynchronized lazy assumes every access happens on
     * the main thread.
     */
    override val viewModel: SubmitReviewViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<SubmitReviewViewModel>()
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // setViews runs first so that the rating listener is in place before any review is
        // observed.
        setViews()
        observeTrainerReview()
        setClickListener()
    }

    private fun observeTrainerReview() {
        // A review arriving later overwrites whatever the user has typed. A null description is
        // shown as empty text.
        viewModel.reviewLiveData.observe(this, Observer<Reviews?> {
            // A null value is ignored, so the fields stay as they are.
            it ?: return@Observer
            requireView().findViewById<AppCompatEditText>(R.id.tv_review).setText("${it.description ?: ""}")
            it.rating?.let {
                requireView().findViewById<AppCompatRatingBar>(R.id.rb_rating).rating = it.toFloat()
            }
        })
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_trainer_rating
    }

    private fun setViews() {
        // This key must match the one getInstance writes. Without it, the title is formatted with
        // a null name.
        val trainerName = arguments?.getString("trainer_name")
        requireView().findViewById<AppCompatTextView>(R.id.tv_trainer_title).text = getString(R.string.txt_rate_trainer_name, trainerName)
        requireView().findViewById<AppCompatRatingBar>(R.id.rb_rating).setOnRatingBarChangeListener { ratingBar: RatingBar, trainerRating: Float, _ ->
            enableSubmitReviewButton(trainerRating)
        }
    }

    private fun enableSubmitReviewButton(trainerRating: Float) {
        // Any rating under one star disables submit, so 0.5 leaves it off and 1.0 turns it on.
        requireView().findViewById<AppCompatButton>(R.id.btnSubmit).isEnabled = trainerRating >= 1.0f
    }

    private fun setClickListener() {
        requireView().findViewById<AppCompatButton>(R.id.btnSubmit).setOnClickListener {
            submitReview()
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(){
            activity?.onBackPressed()
        }
    }
    private fun submitReview() {
        // The float rating is truncated, so 3.5 stars is sent as 3. The text is sent as typed and
        // may be empty.
        val result = viewModel.submitReview(requireView().findViewById<AppCompatRatingBar>(R.id.rb_rating).rating.toInt(), requireView().findViewById<AppCompatEditText>(R.id.tv_review).text.toString())
        requireView().findViewById<AppCompatEditText>(R.id.tv_review).clearFocus()
        KeyboardUtil.hideKeyboard(requireActivity())
        // The success toast and the back navigation wait for the save; a failed or unsent review
        // keeps the screen open with an error.
        result?.observe(viewLifecycleOwner, Observer {
            if (it.isSuccessful) {
                showToast(getString(R.string.txt_review_added_successfully))
                activity?.onBackPressed()
            } else {
                // Falls back to the generic message when the response has no error or the error
                // has no message.
                showToast(it.error()?.localizedMessage ?: getString(R.string.something_went_wrong_try_again))
            }
        }) ?: showToast(getString(R.string.something_went_wrong_try_again))
    }

    companion object {
        /**
         * Use this factory rather than the constructor, so the trainer name is in the arguments
         * that setViews reads.
         */
        fun getInstance(trainerName: String) = SubmitReviewFragment().apply {
            arguments = Bundle().apply {
                putString("trainer_name", trainerName)
            }
        }
    }
}
