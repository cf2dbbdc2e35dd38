/*
 * Shows a trainer's profile as a vertical list of cells, with an optional swipeable photo pager on
 * top. Link taps open an external viewer, and content taps open WebviewActivity. The profile
 * subscriptions start only after the trainer LiveData emits. The latest cells are cached in a
 * local variable so the scroll listener can read the name cell later. Each photo emission chooses
 * between two layouts. With pictures, the pager is shown and the back button is made light.
 * Without pictures, the list is moved down and a name strip appears after scrolling. Bottom
 * navigation is hidden from attach until detach.
 */
package com.seltafen.fitness.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.OnLinkClickListener
import com.seltafen.fitness.OnTnCAndPrivacy
import com.seltafen.fitness.R
import com.seltafen.fitness.TrainerProfileAdapter
import com.seltafen.fitness.support.extension.getColorFromRes
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.userprofile.WebviewActivity
import com.seltafen.fitness.views.CircularViewPagerHandler
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.fragment_trainer_profile.view.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class TrainerProfileFragment : BaseFragment<TrainerProfileViewModel>(), OnLinkClickListener, OnTnCAndPrivacy {

    override val viewModel: TrainerProfileViewModel by viewModel()

    override fun getLayoutRes(): Int = R.layout.fragment_trainer_profile

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        val adapter = TrainerProfileAdapter(this, this)
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        requireView().recyclerView.layoutManager = layoutManager
        requireView().recyclerView.adapter = adapter
        var trainerProfileItems: List<Cell>? = null
        // The profile observers are nested here, so they are registered only once getTrainer
        // emits, and not at all if it returns null.
        viewModel.getTrainer()?.observe(viewLifecycleOwner) {
            viewModel.getTrainerProfile().observe(viewLifecycleOwner, Observer { items ->
                trainerProfileItems = items
                adapter.update(items)
            })
            // The empty observers still keep these LiveData active.
            viewModel.links().observe(viewLifecycleOwner, Observer { })
            viewModel.termsConditions().observe(viewLifecycleOwner, Observer { })
            viewModel.privacyPolicy().observe(viewLifecycleOwner, Observer { })
        }
        viewModel.trainerPics.observe(viewLifecycleOwner) {
            // Pictures with a null or empty url are dropped, so three entries with one blank url
            // give two pages.
            val items = it.filter { !it.url.isNullOrEmpty() }
            Visibility(items.isNotEmpty(), requireView().pager)
            // Tabs appear only for more than one picture, so a single image gets the pager but no
            // tab row.
            Visibility(items.size > 1, requireView().tabLayout)

            activity?.let {
                requireView().pager.adapter = TrainerProfilePagerAdapter(it, items)
                // The tab configuration lambda is empty, so the tabs get no text or icon.
                TabLayoutMediator(requireView().tabLayout, requireView().pager) { _, _ -> }.attach()
                requireView().pager.registerOnPageChangeCallback(CircularViewPagerHandler(requireView().pager))
            }
            // With photos the back button is tinted white on a rounded background; without them it
            // is tinted black and has no background.
            if (items.isNotEmpty()) {
                requireView().ivBack.setColorFilter(requireContext().getColorFromRes(R.color.white))
                requireView().ivBack.setBackgroundResource(R.drawable.rounded_bg_back_button)
            } else {
                requireView().ivBack.setColorFilter(requireContext().getColorFromRes(R.color.black))
                requireView().ivBack.setBackgroundDrawable(null)

                // Without a pager, the list's top margin becomes dimen_60 converted to pixels, and
                // its other margins become zero.
                val param = requireView().recyclerView.layoutParams as ViewGroup.MarginLayoutParams
                param.setMargins(0, requireActivity().resources.getDimensionPixelOffset(R.dimen.dimen_60), 0, 0)
                requireView().recyclerView.layoutParams = param

                // Shows the trainer's name in the action bar strip once the header has scrolled away
                requireView().recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // This is always true here, because the listener is added only in the
                        // empty branch.
                        if (items.isEmpty()) {
                            // While cell 0 or 1 is the first fully visible cell, the strip stays
                            // hidden. From index 2 on (for example 3), it shows the name.
                            val visibleItems: Int = layoutManager.findFirstCompletelyVisibleItemPosition()
                            if (visibleItems > 1) {

                                // If the cells have not arrived or contain no TrainerNameCell, the
                                // strip is hidden.
                                val data = trainerProfileItems?.filterIsInstance<TrainerNameCell>()?.firstOrNull()
                                data?.let {
                                    Visibility(true, requireView().actionBarStrip)
                                    requireView().actionBarStrip.text = data.name
                                } ?: run {
                                    Visibility(false, requireView().actionBarStrip)
                                }
                            } else {
                                Visibility(false, requireView().actionBarStrip)
                            }
                        }
                    }
                })
            }
        }
        requireView().ivBack.setOnClickListener { activity?.onBackPressed() }
    }

    override fun onLinkClicked(url: String) {
        // isValidUrl checks only the URL's form. Anything it rejects shows a toast instead of
        // starting an activity.
        if (URLUtil.isValidUrl(url)) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } else {
            showToast(getString(R.string.invalid_link_msg))
        }
    }

    override fun onContentClicked(name: String, data: String) {
        // The name and data are sent under the extras keys title and html_String.
        val intent = Intent(activity, WebviewActivity::class.java)
        intent.putExtra("title", name)
        intent.putExtra("html_String", data)
        startActivity(intent)
    }

    /**
     * The host is cast to HomeActivity, so any other host activity throws ClassCastException here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as HomeActivity).hideBottomNavigation()
    }

    /**
     * Restores the bottom navigation that onAttach hid.
     */
    override fun onDetach() {
        super.onDetach()
        (activity as HomeActivity).showBottomNavigation()
    }
}
