/*
 * Shows the user's measurement targets in a list, lets them save the list or open the screen for
 * picking which measurements to track. viewInitialization prepares a local copy in UserRepository,
 * then builds the header, an empty adapter and the click listeners. The list arrives later through
 * onGetMeasurementTargetListResponse, which fills the adapter and switches between the save button
 * and the empty message. Saving hands the adapter's items to viewModel.onSaveTargetClick. A true
 * result logs an event and goes back, and false shows a toast. Attaching hides the host's bottom
 * navigation, and detaching clears the repository's local copy and shows the navigation again.
 */
package com.seltafen.fitness.ui.userprofile.trackmeasurements

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.modules.profile.view.userprofilefragments.AbstractMeasurementTargetFragment
import com.seltafen.fitness.support.extension.hideKeyboard
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.userprofile.adapter.MeasurementTargetAdapter
import com.seltafen.fitness.ui.userprofile.trackMeasurement.TrackMeasurementFragment
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.util.AnalyticsUtils
import com.phytgurl.app.R

class MeasurementTargetFragment : AbstractMeasurementTargetFragment(), FragmentNavigation,
        MeasurementTargetAdapter.CellClickListener {

    lateinit var backButton: AppCompatImageView
    lateinit var headerText: AppCompatTextView
    lateinit var rvAdapter: MeasurementTargetAdapter

    companion object {
        fun getInstance(): MeasurementTargetFragment {
            val fragment = MeasurementTargetFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * The local copy is set up before any view work. setAdapter must run here because rvAdapter is
     * lateinit and onGetMeasurementTargetListResponse reads it.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        UserRepository.initLocalCopy()
        setupViews()
        setAdapter()
        setClickListener()
    }

    private fun setupViews() {
        // Both views are looked up inside header_layout, so the shared ids iv_back and tv_title
        // resolve to this screen's header.
        backButton = requireView().findViewById<View>(R.id.header_layout).findViewById(R.id.iv_back)
        headerText = requireView().findViewById<View>(R.id.header_layout).findViewById(R.id.tv_title)
        headerText.text = getString(R.string.measurementsGoalsTitle)
        backButton.visibility = View.VISIBLE
        headerText.visibility = View.VISIBLE
    }

    private fun setClickListener() {
        requireView().findViewById<AppCompatButton>(R.id.btnSave).setOnClickListener {
            // The activity is cast to BaseActivity to reach hideKeyboard, so the keyboard is
            // closed before the result is acted on.
            activity?.let { (it as BaseActivity<*>).hideKeyboard() };
            // onSaveTargetClick returns whether the current items can be saved. On true the
            // analytics event is logged and the screen is popped. On false the screen stays and
            // the user is told at least one target is required.
            if (viewModel.onSaveTargetClick(rvAdapter.items!!)) {
                AnalyticsUtils.logEvent("me_updated_measurement_targets")
                activity?.onBackPressed()
            } else
                Toast.makeText(activity, R.string.atleast_one_target_required, Toast.LENGTH_SHORT).show();
        }

        backButton.setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<AppCompatTextView>(R.id.tvSetMeasurement).setOnClickListener {
            openTrackMeasurementFragment()
        }
    }

    private fun openTrackMeasurementFragment() {

        AnalyticsUtils.logEvent("me_click_measurements_to_track")

        // The TrackMeasurementFragment is placed into fl_content with replaceFragment set to true,
        // so it replaces this screen's content.
        addFragments(
                activity as BaseActivity<*>,
                TrackMeasurementFragment.getInstance(),
                R.id.fl_content,
                true,
                replaceFragment = true
        )

    }

    private fun setAdapter() {
        // The adapter starts with an empty list, so the RecyclerView has an adapter before any
        // data comes back. The items are swapped in later by onGetMeasurementTargetListResponse.
        rvAdapter = MeasurementTargetAdapter(listOf(), this)
        requireView().findViewById<RecyclerView>(R.id.rvMeasurementTarget)?.apply {
            layoutManager = LinearLayoutManager(
                    activity,
                    LinearLayoutManager.VERTICAL,
                    false
            )
        }
        requireView().findViewById<RecyclerView>(R.id.rvMeasurementTarget)?.apply {
            adapter = rvAdapter
        }
    }

    /**
     * An empty list hides the save button and shows tvNoMeasurement. A non-empty list shows the
     * button and makes the message INVISIBLE, which keeps its layout space. A screen_view event is
     * logged on every response, empty or not.
     */
    override fun onGetMeasurementTargetListResponse(list: List<Cell>) {
        rvAdapter.setItems(list);
        rvAdapter.notifyDataSetChanged();
        if (list.isEmpty()) {
            requireView().findViewById<AppCompatButton>(R.id.btnSave).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvNoMeasurement).visibility = View.VISIBLE
        } else {
            requireView().findViewById<AppCompatButton>(R.id.btnSave).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tvNoMeasurement).visibility = View.INVISIBLE
        }
        AnalyticsUtils.logEvent("screen_view",
                hashMapOf("screen_name" to "measurement_targets"))
    }

    override fun onItemClick(selectedText: String, cell: Cell, position: Int) {
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_measurement_target
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as HomeActivity).hideBottomNavigation()
    }

    /**
     * clearLocalCopy pairs with the initLocalCopy call in viewInitialization, so the local copy
     * lasts only while this fragment is attached.
     */
    override fun onDetach() {
        super.onDetach()
        UserRepository.clearLocalCopy()
        (activity as HomeActivity).showBottomNavigation()
    }
}
