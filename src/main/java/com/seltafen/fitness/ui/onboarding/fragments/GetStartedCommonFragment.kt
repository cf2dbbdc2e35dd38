/*
 * Builds the get-started landing screen. After the base class's view setup, it fills the button
 * text, title, subtitle and background image from the view model, then makes the button open the
 * login screen. Each navigation helper starts a coroutine with launch and passes an
 * "email_link_data" extra to the next activity. That extra is the host activity's own extra when
 * it contains "set-password", and otherwise the host intent's data uri as a string. The background
 * loads through Glide, and a layer view stays visible until the image is ready.
 */
package com.seltafen.fitness.ui.onboarding.fragments

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.widget.AppCompatButton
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
import kotlinx.android.synthetic.main.fragment_get_started_common.*
import kotlinx.coroutines.launch

class GetStartedCommonFragment : AbstractGetStartedFragment() {

    companion object {
        /**
         * @return A new instance of fragment GetStartedCommonFragment.
         */
        fun getInstance(): GetStartedCommonFragment {
            return GetStartedCommonFragment()
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_get_started_common
    }

    /**
     * Fills the content before attaching the click listener. Both helpers reach the view through
     * view!!, so they must run while the fragment's view exists.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setLandingPageInfo()
        setClickListener()
    }

    private fun setClickListener() {
        // view!! throws if this runs when the fragment has no view.
        view!!.findViewById<AppCompatButton>(R.id.btnGetStarted).setOnClickListener {
            launchUserLogin()
        }
    }

    /**
     * Uses the same forwarding rule as launchUserLogin, but opens WalkThroughActivity.
     */
    private fun redirectToWalkThrough() {
        launch {
            val intent = Intent(activity, WalkThroughActivity::class.java)
            // A set-password link is passed on as is, otherwise the launching intent's data uri
            if (activity?.intent?.extras?.getString("email_link_data")
                    ?.contains("set-password") == true
            ) {
                intent.putExtra(
                    "email_link_data",
                    activity?.intent?.extras?.getString("email_link_data")
                )
            } else {
                // Example: an extra ending in "/set-password?x=1" is forwarded as is; any other
                // value is replaced by the data uri. When there is no uri, the extra is stored as
                // null.
                intent.putExtra("email_link_data", activity?.intent?.data?.toString())
            }
            startActivity(intent)
        }
    }

    private fun launchUserLogin() {
        launch {
            // requireActivity throws if the fragment is detached, whereas the walkthrough helper
            // passes a nullable activity.
            val intent = Intent(requireActivity(), UserLoginActivity::class.java)
            // A set-password link is passed on as is, otherwise the launching intent's data uri
            if (activity?.intent?.extras?.getString("email_link_data")
                    ?.contains("set-password") == true
            ) {
                intent.putExtra(
                    "email_link_data",
                    activity?.intent?.extras?.getString("email_link_data")
                )
            } else {
                intent.putExtra("email_link_data", activity?.intent?.data?.toString())
            }
            startActivity(intent)
        }
    }

    private fun setLandingPageInfo() {
        // A null or empty button text from the view model falls back to the getStarted string
        // resource.
        view!!.findViewById<AppCompatButton>(R.id.btnGetStarted).text =
            if (viewModel.getGetStartedButton().isNullOrEmpty()) {
                resources.getString(com.seltafen.fitness.ui.R.string.getStarted)
            } else viewModel.getGetStartedButton()
        // Replaces the tvFitbudd text with the lowercase form of the text it already holds.
        view!!.findViewById<AppCompatTextView>(
            R.id.tvFitbudd
        ).text =
            view!!.findViewById<AppCompatTextView>(
                R.id.tvFitbudd
            ).text.toString().toLowerCase()

        // The tint condition is true when the title or subtitle has text. The logo condition is
        // true only when title, subtitle and thumbnail are all empty. If the thumbnail is empty,
        // tint is set GONE further down regardless.
        Visibility(viewModel.getTitle().isNotEmpty() || viewModel.getSubTitle().isNotEmpty(), tint)
        Visibility(
            viewModel.getTitle().isEmpty() && viewModel.getSubTitle().isEmpty() && viewModel.getThumbnail().isEmpty(),
            iv_logo
        )

        // Title and subtitle are written only when non-empty; otherwise the views keep their
        // layout text.
        if (viewModel.getTitle().isNotEmpty())
            view!!.findViewById<AppCompatTextView>(R.id.tvTitle).text =
                viewModel.getTitle()

        if (viewModel.getSubTitle().isNotEmpty())
            view!!.findViewById<AppCompatTextView>(R.id.tvSubTitle).text =
                viewModel.getSubTitle()

        // The layer is shown before loading and hidden only in onResourceReady, so it stays
        // visible when the load fails.
        iv_layer.visibility = View.VISIBLE
        if (viewModel.getThumbnail().isNullOrEmpty()) {
            splash_bg.visibility = View.GONE
            tint.visibility = View.GONE
        } else {
            splash_bg.visibility = View.VISIBLE
            Glide.with(this)
                .load(optimizedImageUrl(viewModel.getThumbnail()))
                .centerCrop()
                .addListener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide run its default failure handling.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        iv_layer.visibility = View.GONE
                        // Returning false lets Glide still put the drawable into splash_bg.
                        return false
                    }
                })
                .into(splash_bg)
        }
    }
}
