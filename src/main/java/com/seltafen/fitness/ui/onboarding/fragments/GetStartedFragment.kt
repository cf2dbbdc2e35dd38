/*
 * Shows the onboarding landing screen and sends the user on to login. After the base class sets up
 * the view, the landing texts, logo, tint and background image are filled from the view model, and
 * then the start button is wired. Pressing the button starts the login activity and forwards email
 * link data taken from the hosting activity's intent.
 */
package com.seltafen.fitness.ui.onboarding.fragments

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.view.fragment.AbstractGetStartedFragment
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.seltafen.fitness.ui.onboarding.UserLoginActivity
import com.seltafen.fitness.ui.onboarding.WalkThroughActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.launch

class GetStartedFragment : AbstractGetStartedFragment() {

    companion object {
        /**
         * Takes no arguments, and each call returns a new fragment.
         */
        fun getInstance(): GetStartedFragment = GetStartedFragment()
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // The content is set before the click listener, and both read views through requireView,
        // so the view must already exist.
        setLandingPageInfo()
        setClickListener()
    }

    private fun setClickListener() {
        requireView().findViewById<AppCompatButton>(R.id.btnGetStarted).setOnClickListener {
            launchUserLogin()
        }
    }

    /**
     * Opens the walk-through screen, forwarding the email link data
     */
    private fun redirectToWalkThrough() {
        launch {
            val intent = Intent(activity, WalkThroughActivity::class.java)
            var isForSetPassword = activity?.intent?.extras?.getString("email_link_data")?.contains("set-password")?: false
            if(isForSetPassword) intent.putExtra("email_link_data", activity?.intent?.extras?.getString("email_link_data"))
            else intent.putExtra("email_link_data", activity?.intent?.data?.toString())
            startActivity(intent)
        }
    }

    /**
     * Launches the user login activity, forwarding the email link data
     */
    private fun launchUserLogin() {
        launch {
            val intent = Intent(requireActivity(), UserLoginActivity::class.java)
            // Chooses which link to forward. The extras string is sent when it contains
            // set-password; otherwise the intent's data URI is sent as text. For example, an extra
            // such as "x/set-password" is forwarded as is. With no such extra, the elvis yields
            // false and the data URI is sent, which may be null.
            var isForSetPassword = activity?.intent?.extras?.getString("email_link_data")?.contains("set-password")?: false
            if(isForSetPassword) intent.putExtra("email_link_data", activity?.intent?.extras?.getString("email_link_data"))
            else intent.putExtra("email_link_data", activity?.intent?.data?.toString())
            startActivity(intent)
        }
    }

    private fun setLandingPageInfo() {
        // Falls back to the string resource when the view model gives a null or empty label.
        requireView().findViewById<AppCompatButton>(R.id.btnGetStarted).text =
            if (viewModel.getGetStartedButton().isNullOrEmpty())
                resources.getString(com.seltafen.fitness.ui.R.string.getStarted)
            else
                viewModel.getGetStartedButton()
        // Tint is passed true when either the title or the subtitle has text, but the thumbnail
        // branch below may still hide it.
        Visibility(
            viewModel.getTitle().isNotEmpty() || viewModel.getSubTitle().isNotEmpty(),
            requireView().findViewById(R.id.tint)
        )
        // Logo is passed true only when the title, subtitle and thumbnail are all empty. For
        // example, a landing page with just a thumbnail leaves it false.
        Visibility(
            viewModel.getTitle().isEmpty() && viewModel.getSubTitle().isEmpty() && viewModel.getThumbnail().isEmpty(),
            requireView().findViewById(R.id.iv_logo)
        )
        // Empty texts are skipped, so the layout's existing text stays in place.
        if (viewModel.getTitle().isNotEmpty())
            requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text = viewModel.getTitle()
        if (viewModel.getSubTitle().isNotEmpty())
            requireView().findViewById<AppCompatTextView>(R.id.tvSubTitle).text = viewModel.getSubTitle()
        // iv_layer starts out visible and is hidden only after a background image has loaded.
        requireView().findViewById<AppCompatImageView>(R.id.iv_layer).visibility = View.VISIBLE
        if(viewModel.getThumbnail().isNullOrEmpty()) {
            requireView().findViewById<AppCompatImageView>(R.id.splash_bg).visibility = View.GONE
            // This runs after the Visibility call above, so with no thumbnail the tint stays
            // hidden even when a title is present.
            requireView().findViewById<View>(R.id.tint).visibility = View.GONE
        }
        else {
            requireView().findViewById<AppCompatImageView>(R.id.splash_bg).visibility = View.VISIBLE
            Glide.with(this@GetStartedFragment).load(viewModel.getThumbnail().optimizedImageUrl())
                .centerCrop().addListener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        requireView().findViewById<AppCompatImageView>(R.id.iv_layer).visibility =
                            View.GONE
                        // Returning false lets Glide still put the drawable into splash_bg.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false leaves failure handling to Glide, and iv_layer stays
                        // visible.
                        return false
                    }
                }).into(requireView().findViewById<AppCompatImageView>(R.id.splash_bg))
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_get_started
    }
}
