/*
 * Shows the user's profile questionnaire as a vertical list under a header with back and edit
 * buttons, and routes taps to editing one answer, the full edit-profile screen, onboarding or
 * account deletion. viewInitialization wires the header, builds the adapter with an empty list and
 * sets click handlers. The list is filled later, when onGetProfileQuestionnaireListResponse
 * delivers cells. Deletion runs from a confirmation popup to a password dialog to
 * viewModel.deleteAccount; when deleteAccountLiveData emits true, Google Fit is disconnected and
 * the app restarts at SplashActivity.
 */
package com.seltafen.fitness.ui.userprofile.profileQuestionnaire

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.cell.profilequestionnairecell.DeleteAccountCell
import com.seltafen.fitness.modules.profile.view.delegate.profileQuestionnaire.OnCompleteProfileClickListener
import com.seltafen.fitness.modules.profile.view.userprofilefragments.AbstractProfileQuestionnaireFragment
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.seltafen.fitness.ui.onboarding.OnBoardingActivity
import com.seltafen.fitness.ui.onboarding.RC_ON_BOARDING
import com.seltafen.fitness.ui.onboarding.SplashActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.fitness.ui.userprofile.adapter.ProfileQuestionnaireAdapter
import com.seltafen.fitness.ui.userprofile.editProfile.EditProfileFragment
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.util.AnalyticsUtils

class ProfileQuestionnaireFragment :
    AbstractProfileQuestionnaireFragment(),
    FragmentNavigation,
    ProfileQuestionnaireAdapter.CellClickListener,
    OnCellClickListner,
    OnCompleteProfileClickListener {

    /**
     * Assigned in setAdapter, so a list response arriving before viewInitialization would hit an
     * uninitialized lateinit.
     */
    lateinit var rvAdapter: ProfileQuestionnaireAdapter
    lateinit var backButton: AppCompatImageView
    lateinit var editButton: AppCompatImageView
    lateinit var headerText: AppCompatTextView

    companion object {
        fun getInstance(): ProfileQuestionnaireFragment {
            // The empty bundle makes arguments non-null for any code that reads it.
            return ProfileQuestionnaireFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * The order matters: setupViews assigns the header views that setClickListener uses, so
     * swapping these calls would throw on uninitialized lateinit fields.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupViews()
        setAdapter()
        setClickListener()
    }
    private fun setupViews() {
        // All three header views are looked up inside the included header_layout, with ids taken
        // from com.phytgurl.app.R rather than this module's R.
        backButton = requireView().findViewById<View>(R.id.header_layout)
            .findViewById(com.phytgurl.app.R.id.iv_back)
        headerText = requireView().findViewById<View>(R.id.header_layout)
            .findViewById(com.phytgurl.app.R.id.tv_title)
        headerText.text = getString(R.string.myProfile)
        editButton = requireView().findViewById<View>(R.id.header_layout)
            .findViewById(com.phytgurl.app.R.id.iv_end)
        editButton.setImageResource(R.drawable.ic_edit_pencil_white)
        // SRC_IN recolours the pencil icon's opaque pixels solid black, overriding the white of
        // the drawable.
        editButton.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.black),
            PorterDuff.Mode.SRC_IN
        )
        editButton.isVisible = true
        backButton.isVisible = true
        headerText.isVisible = true
        viewModel.loading.observe(viewLifecycleOwner, ::showLoading)
        // Only a true value acts; false emissions are ignored.
        viewModel.deleteAccountLiveData.observe(viewLifecycleOwner) {
            if (it) {
                GoogleFitApi.disconnectGoogleFit(requireContext())
                reLaunchApp()
            }
        }
    }
    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing SplashActivity in the task, and
     * the current activity is finished so the user cannot go back into the deleted profile.
     */
    private fun reLaunchApp() {
        val intent = Intent(requireActivity(), SplashActivity::class.java)
        intent.putExtra("key_delete_account", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        requireActivity().finish()
    }
    private fun setClickListener() {
        backButton.setOnClickListener {
            activity?.onBackPressed()
        }
        editButton.setOnClickListener {
            openEditProfileFragment()
        }
    }
    private fun openEditProfileFragment() {
        AnalyticsUtils.logEvent(
            "me_click_edit_profile"
        )
        addFragments(
            activity!! as BaseActivity<*>,
            EditProfileFragment.getInstance(),
            R.id.fl_content,
            true,
            replaceFragment = true
        )
    }

    private fun setAdapter() {
        // Starts with an empty list. The fragment itself is passed three times so it receives each
        // kind of callback the adapter raises.
        rvAdapter = ProfileQuestionnaireAdapter(
            emptyList(),
            this,
            false,
            this,
            this
        )
        // The safe calls skip setup silently if the RecyclerView is not found in the layout.
        requireView().findViewById<RecyclerView>(R.id.rvProfileQuestionnaire)?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvProfileQuestionnaire)?.adapter = rvAdapter
    }

    override fun onError(errorMessage: String) {
    }

    /**
     * Replaces the whole list and redraws every row. The my_profile screen_view is logged on each
     * delivery, not once per visit.
     */
    override fun onGetProfileQuestionnaireListResponse(list: List<Cell>) {
        rvAdapter.setItems(list)
        rvAdapter.notifyDataSetChanged()
        AnalyticsUtils.logEvent(
            "screen_view",
            hashMapOf("screen_name" to "my_profile")
        )
    }

    override fun onAttach(context: Context) {
        // The cast requires a HomeActivity host; any other host throws ClassCastException.
        super.onAttach(context)
        (activity!! as HomeActivity).hideBottomNavigation()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_profile_questionnaire
    }

    override fun onDetach() {
        // Restores the bottom navigation hidden in onAttach.
        super.onDetach()
        (activity!! as HomeActivity).showBottomNavigation()
    }

    /**
     * The index is logged as a string, so question 3 logs question_id "3". The same type and index
     * are passed as extras to EditProfileQuestionnaireActivity.
     */
    override fun onProfileQuestionnaireClick(questionType: String, questionIndex: Int) {
        AnalyticsUtils.logEvent(
            "me_click_onboarding_ques",
            hashMapOf("question_id" to questionIndex.toString())
        )
        val intent = Intent(
            requireContext(),
            EditProfileQuestionnaireActivity::class.java
        ).putExtra("questionType", questionType).apply {
            putExtra("questionIndex", questionIndex)
        }
        startActivity(intent)
    }

    /**
     * Only DeleteAccountCell is handled; taps on other cells do nothing here.
     */
    override fun onCellClick(cell: Cell) {
        if (cell is DeleteAccountCell) {
            showDeleteAccountPopUp()
        }
    }

    /**
     * This is the first deletion step. Proceed opens the password prompt, and cancel ends the
     * flow.
     */
    private fun showDeleteAccountPopUp() {
        DialogPopup.setTitle(getString(com.seltafen.fitness.ui.R.string.delete_account))
            .setMessage(getString(com.seltafen.fitness.ui.R.string.delete_account_desc))
            .setPositiveButtonText(getString(com.seltafen.fitness.ui.R.string.proceed)) {
                askPassword()
            }
            .setNegativeButtonText(getString(com.seltafen.fitness.ui.R.string.cancel))
            .show(childFragmentManager)
    }

    /**
     * Builds a cancelable dialog around a password field that is centred and inset by dimen_20 on
     * both sides.
     */
    private fun askPassword() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(com.seltafen.fitness.ui.R.string.enterPasswordAlertTitle)
        builder.setMessage(com.seltafen.fitness.ui.R.string.enterPasswordAlertMessage)
        builder.setCancelable(true)

        // Set up the input
        val input = AppCompatEditText(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                val margin =
                    resources.getDimensionPixelOffset(com.seltafen.fitness.ui.R.dimen.dimen_20)
                marginStart = margin
                marginEnd = margin
            }
            gravity = Gravity.CENTER
            // The password variation masks the typed characters.
            inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        builder.setView(input)

        // The dialog closes before the connectivity check. When offline, only a toast appears and
        // nothing is sent, so the user must restart from the popup. The text is sent as typed,
        // including when it is empty.
        builder.setPositiveButton(com.seltafen.fitness.ui.R.string.proceed) { dialog, _ ->
            dialog.dismiss()
            if (viewModel.isConnected()) {
                viewModel.deleteAccount(input.text.toString())
            } else {
                showToast(getString(R.string.noInternetTitle))
            }
        }

        builder.setNegativeButton(com.seltafen.fitness.ui.R.string.cancel) { dialog, _ -> dialog.dismiss() }

        builder.show()
    }

    override fun onCompleteProfileClicked() {
        openOnBoarding()
    }

    private fun openOnBoarding() {
        AnalyticsUtils.logEvent("onboarding_started")
        // Onboarding start is logged to both analytics and HubSpot before launch.
        HubSpotManager.logHubSpotEvent("client_onboarding_started")
        val intent = Intent(activity, OnBoardingActivity::class.java)
        // The result comes back under the request code RC_ON_BOARDING.
        startActivityForResult(intent, RC_ON_BOARDING)
    }
}
