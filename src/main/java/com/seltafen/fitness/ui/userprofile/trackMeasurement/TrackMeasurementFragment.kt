/*
 * Lets the user reorder measurement rows by vertical drag and then save that order.
 * viewInitialization sets the header, creates an empty TrackMeasurementAdapter, attaches an
 * ItemTouchHelper and wires back navigation. onGetTrackMeasurementListResponse later fills the
 * adapter, so both it and the drag callback depend on rvAdapter being assigned first. Drags swap
 * entries in rvAdapter.items directly, so that reordered list is exactly what onSave hands to the
 * view model. A save the view model rejects shows a toast and keeps the screen open, while an
 * accepted one refreshes the sorted map in MeasurementUnitUtils from the local user copy and
 * navigates back.
 */
package com.seltafen.fitness.ui.userprofile.trackMeasurement

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.checkin.utils.MeasurementUnitUtils
import com.seltafen.fitness.modules.profile.view.delegate.trackmeasurement.SaveListener
import com.seltafen.fitness.modules.profile.view.userprofilefragments.AbstractTrackMeasurementFragment
import com.seltafen.fitness.support.extension.hideKeyboard
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.userprofile.adapter.TrackMeasurementAdapter
import com.seltafen.repository.core.UserRepository
import com.phytgurl.app.R
import kotlinx.android.synthetic.main.fragment_track_measurement.*
import java.util.Collections

class TrackMeasurementFragment : AbstractTrackMeasurementFragment(), SaveListener {

    lateinit var rvAdapter: TrackMeasurementAdapter
    lateinit var backButton: AppCompatImageView
    lateinit var headerText: AppCompatTextView

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupViews()
        setAdapter()
        setTouchHelper()
        setListeners()
    }

    private fun setupViews() {
        backButton = header_layout.findViewById(R.id.iv_back)
        headerText = header_layout.findViewById(R.id.tv_title)
        headerText.text = getString(R.string.measurementsToTrack)
        backButton.visibility = View.VISIBLE
        headerText.visibility = View.VISIBLE
    }

    private fun setListeners() {
        backButton.setOnClickListener { activity?.onBackPressed() }
    }

    companion object {
        fun getInstance(): TrackMeasurementFragment {
            val fragment = TrackMeasurementFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    private fun setTouchHelper() {
        // Vertical drag-to-reorder only; rows may only be dropped over rows of the same view type
        val callback = object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            0
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                // Swaps the two entries in place so the backing list keeps matching the display;
                // for example, [A, B, C] moved from 0 to 1 becomes [B, A, C]. The items list must
                // be mutable, or swap throws.
                Collections.swap(rvAdapter.items, fromPosition, toPosition)
                rvAdapter.notifyItemMoved(fromPosition, toPosition)
                return true
            }

            override fun canDropOver(
                recyclerView: RecyclerView, current: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Rows of different view types are never offered as drop targets, so onMove only
                // ever swaps rows that share a type.
                return current.itemViewType == target.itemViewType
            }

            // Swipe directions are 0, so this is never triggered, but SimpleCallback requires the
            // override.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

            }
        }
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(rvTrackMeasurement)
    }

    private fun setAdapter() {
        rvAdapter = TrackMeasurementAdapter(this, listOf())
        rvTrackMeasurement?.layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rvTrackMeasurement?.adapter = rvAdapter
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_track_measurement
    }

    override fun onGetTrackMeasurementListResponse(list: List<Cell>) {
        rvAdapter.setItems(list)
        rvAdapter.notifyDataSetChanged()
    }

    override fun onSave() {
        (requireActivity() as BaseActivity<*>).hideKeyboard()
        // The keyboard is hidden first. A false return from onSavePriorityClick means the current
        // order is rejected and the screen stays open, and the !! throws if the adapter has no
        // item list.
        if (!viewModel.onSavePriorityClick(rvAdapter.items!!))
            showToast(getString(R.string.select_atleast_one_target))
        else {
            // If there is no local user copy, the map refresh is skipped but the screen still
            // closes.
            UserRepository.localCopy?.let {
                MeasurementUnitUtils.updateSortedMap(it.user)
            }
            activity?.onBackPressed()
        }
    }
}
