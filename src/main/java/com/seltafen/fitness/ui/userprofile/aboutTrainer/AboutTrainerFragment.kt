/*
 * Shows a trainer or gym profile as a header image, a RecyclerView list of cells and a rate
 * button. The "assign_trainer" argument set by getInstance becomes isTrainer. It picks the rate
 * button label and decides whether rating opens SubmitReviewFragment or the app's Play Store page.
 * The view model's trainerProfileLD sets the banner image and the list's top spacing, while
 * onGetProfileResponse fills the list. Adapter callbacks send social links to an ACTION_VIEW
 * intent and policy items to WebviewActivity as inline HTML, and the host HomeActivity's bottom
 * navigation is hidden while this fragment is attached.
 */
package com.seltafen.fitness.ui.userprofile.aboutTrainer

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.view.userprofilefragments.AbstractAboutTrainerFragment
import com.seltafen.fitness.support.extension.loadImagePlaceHolder
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.userprofile.WebviewActivity
import com.seltafen.fitness.ui.userprofile.adapter.AboutTrainerAdapter
import com.seltafen.fitness.utils.openAppPageInPlayStore
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.android.synthetic.main.fragment_about_trainer_dynamic.*

class AboutTrainerFragment : AbstractAboutTrainerFragment(), FragmentNavigation, AboutTrainerAdapter.CellClickListener {
    // The adapter starts with an empty list in setAdapter and is refilled in onGetProfileResponse,
    // so it must be created before that callback runs.
    lateinit var rvAdapter: AboutTrainerAdapter
    private var isTrainer: Boolean = false

    companion object {
        /**
         * The flag defaults to false, which means gym mode: a gym rating label and a Play Store
         * redirect.
         */
        fun getInstance(isAssignTrainerInfo: Boolean = false): AboutTrainerFragment {
            return AboutTrainerFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("assign_trainer", isAssignTrainerInfo)
                }
            }
        }
    }

    // isTrainer is read from the arguments first because setRatingButtonTitle and the later click
    // handling depend on it.
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        isTrainer = arguments?.getBoolean("assign_trainer", false) ?: false
        setupViews()
        setRatingButtonTitle()
        setAdapter()
        setClickListener()
    }

    private fun addTopMargins() {
    }

    private fun setRatingButtonTitle() {
        btnRate.text =
            if (isTrainer) {
                getString(R.string.txt_rate_trainer)
            } else {
                getString(R.string.txt_rate_gym)
            }
    }

    private fun setupViews() {
        with(viewModel) {
            // A null profile, a null image or an empty image string all end in
            // setTopBanner(false); only a non-empty image shows the banner and loads the optimized
            // URL with a placeholder.
            trainerProfileLD.observe(viewLifecycleOwner, Observer { trainerProfile ->
                trainerProfile?.image?.let { image ->
                    if (image.isNotEmpty()) {
                        setTopBanner(true)
                        loadImagePlaceHolder(
                            profile_pic.findViewById<AppCompatImageView>(com.phytgurl.app.R.id.ivUserImage),
                            optimizedImageUrl(image),
                            R.drawable.ic_placeholder_big
                        )
                    } else {
                        setTopBanner(false)
                    }
                } ?: setTopBanner(false)
            })
        }
    }

    // With an image, the list has no top margin and the back icon is tinted white over the photo.
    // Without one, the list is pushed down by dimen_60 and the icon is tinted black.
    private fun setTopBanner(isMediaPresent: Boolean) {
        Visibility(isMediaPresent, profile_pic)
        val colorRes = if (isMediaPresent) R.color.white else R.color.black

        val topMargin = if (isMediaPresent) {
            0
        } else {
            requireContext().resources.getDimensionPixelOffset(com.seltafen.fitness.ui.R.dimen.dimen_60)
        }

        iv_back.apply {
            setColorFilter(ContextCompat.getColor(requireContext(), colorRes), PorterDuff.Mode.MULTIPLY)
        }

        // The edited params are assigned back to the view so the new margin is applied on the next
        // layout.
        val layoutParams = rvTrainerProfile.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = topMargin

        rvTrainerProfile.layoutParams = layoutParams
    }

    private fun setClickListener() {
        iv_back.setOnClickListener { activity?.onBackPressed() }
        btnRate.setOnClickListener { moveToSubmitReview() }
    }

    private fun setAdapter() {
        rvAdapter = AboutTrainerAdapter(listOf(), this)
        rvTrainerProfile?.layoutManager = LinearLayoutManager(activity)
        rvTrainerProfile?.adapter = rvAdapter
    }

    override fun getLayoutRes(): Int = R.layout.fragment_about_trainer_dynamic

    override fun onSocialItemClick(socialLink: String) {
        openSocialItem(socialLink)
    }

    // The HTML goes under the "html_String" extra, so WebviewActivity renders it directly instead
    // of loading a URL.
    override fun onPolicyItemClick(title: String, htmlString: String) {
        openPolicy(title, htmlString)
    }

    private fun openPolicy(title: String, link: String) {
        val intent = Intent(activity, WebviewActivity::class.java).apply {
            putExtra("title", title)
            putExtra("html_String", link)
        }
        startActivity(intent)
    }

    // In trainer mode, nothing happens if the profile or its name is not loaded yet. In gym mode,
    // the app's store page is opened.
    private fun moveToSubmitReview() {
        if (isTrainer) {
            viewModel.trainerProfileLD.value?.name?.let {
                addFragments(
                    activity as BaseActivity<*>,
                    SubmitReviewFragment.getInstance(it),
                    R.id.fl_content,
                    addToBackStack = true,
                    replaceFragment = true,
                    animation = true
                )
            }
        } else {
            activity?.openAppPageInPlayStore()
        }
    }

    private fun addInAppReview() {
        val manager = ReviewManagerFactory.create(requireContext())
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(requireActivity(), reviewInfo)
                flow.addOnCompleteListener {
                    showToast("Review Completed")
                }
            }
        }
    }

    private fun openSocialItem(socialLink: String) {
        // Links that URLUtil does not accept as valid are not sent to an intent; a toast is shown
        // instead.
        if (URLUtil.isValidUrl(socialLink)) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(socialLink))
            startActivity(intent)
        } else {
            val message = getString(R.string.invalid_link_msg)
            showToast(message)
        }
    }

    // The whole list is swapped out and redrawn, with no item diffing.
    override fun onGetProfileResponse(list: List<Cell>) {
        rvAdapter.setItems(list)
        rvAdapter.notifyDataSetChanged()
    }

    override fun onError(errorMessage: String) {
        showLongToast(errorMessage)
    }

    // The cast expects the host to be HomeActivity; onDetach shows the bottom navigation again.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as HomeActivity).hideBottomNavigation()
    }

    override fun onDetach() {
        super.onDetach()
        (activity as HomeActivity).showBottomNavigation()
    }

    // This is black to match the black back icon used when there is no banner image.
    override fun statusBarColor(): Int {
        return R.color.black
    }
}
