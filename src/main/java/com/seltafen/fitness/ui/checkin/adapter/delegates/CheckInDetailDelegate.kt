/*
 * Renders one check-in detail row in a RecyclerView. The row shows its connectors, week and date,
 * a horizontal strip of photos and a three-column grid of measurements. A single image width is
 * worked out from the hosting activity's screen and shared by both inner adapters. When the row is
 * HomeActivity.currentParentPosition, a one-shot layout listener scrolls the photo strip to
 * HomeActivity.currentChildPosition. Binding the last row calls listener.onLastItemLoaded.
 */
package com.seltafen.fitness.ui.checkin.adapter.delegates

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.delegate.CheckInDetailCell
import com.seltafen.fitness.modules.checkin.delegate.CheckInMeasurementCell
import com.seltafen.fitness.modules.checkin.delegate.CheckInPhotoCell
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.support.extension.toggleVisibility
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.CheckInPhotosAdapter
import com.seltafen.fitness.ui.checkin.adapter.MeasurementGridAdapter
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.progress.adapter.DetailCellListener
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import kotlinx.android.synthetic.main.item_check_in_detail.view.*

const val RECYCLER_VIEW_SPACING = 32f
const val SPACING_BETWEEN_2_VIEWS = 16f
/**
 * Used both as the grid's column count and as the divisor for the image width.
 */
const val SPAN_COUNT = 3

fun checkInDetailDelegate(listener: DetailCellListener): AdapterDelegate<List<Cell>> {
    // Captured by every view holder this delegate creates; the `on` check overwrites it with the
    // size of the list being checked, and bind compares adapterPosition against it.
    var size = 0
    return adapterDelegateLayoutContainer<CheckInDetailCell, Cell>(R.layout.item_check_in_detail,
            on = { t, items, _ ->
                size = items.size
                t is CheckInDetailCell
            },
            block = {
                val imageWidth = calculateImageWidth(listener.getFragment().activity)
                val layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
                val checkInPhotosAdapter = CheckInPhotosAdapter(CheckInImageSource.CHECK_IN_DETAILS, listener, imageWidth, 5)
                val grideLayoutManager = GridLayoutManager(itemView.context, SPAN_COUNT)
                val measurementGridAdapter = MeasurementGridAdapter(imageWidth)
                bind {
                    itemView.run {
                        cl_check_in_header.visibility = View.GONE
                        cl_check_details.visibility = View.VISIBLE
                        toggleVisibility(view_progress_top, item.checkInDetail.showTopConnector, View.INVISIBLE)
                        toggleVisibility(view_progress_bottom, item.checkInDetail.showBottomConnector, View.INVISIBLE)
                        tv_week.text = item.checkInDetail.week
                        tv_date.text = DateHelper.formatDate("dd MMM yyyy", "EEE, dd MMM yyyy", item.checkInDetail.date)
                        rv_images.layoutManager = layoutManager
                        rv_images.adapter = checkInPhotosAdapter
                        // Photos with null photoData are dropped, and each cell records this row's
                        // adapterPosition.
                        val photoCellList = item.checkInDetail.photos.mapNotNull { if (it.photoData != null) CheckInPhotoCell(it, adapterPosition) else null }
                        // With no photos, setData is skipped and the strip is only hidden.
                        if (photoCellList.isEmpty()) {
                            rv_images.visibility = View.GONE
                        } else {
                            rv_images.visibility = View.VISIBLE
                            checkInPhotosAdapter.setData(photoCellList)
                        }

                        //scroll to the selected photo when this is the selected row
                        if (HomeActivity.currentParentPosition == adapterPosition) {
                            scrollToPosition(this)
                        }

                        rv_values.layoutManager = grideLayoutManager
                        rv_values.adapter = measurementGridAdapter
                        val measurementCellList = item.checkInDetail.measurementValues.mapNotNull {
                            // Only positive values are kept: 0.0 and null are dropped, and 72.3 is
                            // kept.
                            if (it.value != null && (it.value ?: 0.0) > 0) CheckInMeasurementCell(it)
                            else null
                        }
                        measurementGridAdapter.setData(measurementCellList)
                        // Both branches attach the same click handler; only the icon differs.
                        if (item.checkInDetail.canEdit) {
                            edit_checkin_iv.setImageDrawable(itemView.context.resources.getDrawable(com.seltafen.fitness.ui.R.drawable.ic_edit_black_base))
                            edit_checkin_iv.setOnClickListener { listener.onCellEditClicked(item.checkInDetail) }
                        } else {
                            edit_checkin_iv.setImageDrawable(itemView.context.resources.getDrawable(com.seltafen.fitness.ui.R.drawable.arrow_right))
                            edit_checkin_iv.setOnClickListener { listener.onCellEditClicked(item.checkInDetail) }
                        }
                    }
                    // Uses the size from the most recent `on` check, so this holds only while that
                    // matches the bound list.
                    if (adapterPosition == size - 1) {
                        listener.onLastItemLoaded(item)
                    }
                }
            })
}

/**
 * Falls back to 200 when the activity is null. Otherwise it subtracts two gaps between columns and
 * two outer margins from the screen width, then integer-divides the rest by 3. For example, if the
 * 16dp gap is 44px and the 32dp margin is 88px on a 1080px screen, then padding = 88 + 176 = 264,
 * net = 816 and width = 272.
 */
private fun calculateImageWidth(context: Activity?): Int {
    var imageWidth = 200
    context?.let {
        val displayMetrics = DisplayMetrics()
        context.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels
        val padding = (context.dipToPixels(SPACING_BETWEEN_2_VIEWS) * (SPAN_COUNT - 1)) + (context.dipToPixels(RECYCLER_VIEW_SPACING) * 2)
        val netScreenWidth = screenWidth - padding
        imageWidth = netScreenWidth / SPAN_COUNT
    }

    return imageWidth
}

/**
 * Waits for the strip's next layout change, because before that the layout manager has no child
 * views to look up.
 */
fun scrollToPosition(itemView: View) {
    itemView.rv_images.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // Removing the listener first makes it fire only once per call.
            itemView.rv_images.removeOnLayoutChangeListener(this)

            val layoutManager = itemView.rv_images.layoutManager
            val view = layoutManager?.findViewByPosition(HomeActivity.currentChildPosition)

            // Scrolls when no view exists at the child position or when isViewPartiallyVisible
            // reports that view; otherwise nothing happens.
            if (view == null || layoutManager.isViewPartiallyVisible(view, false, true)) {
                // Posting defers the scroll until after the layout pass that triggered this
                // callback.
                itemView.rv_images.post {
                    layoutManager?.scrollToPosition(HomeActivity.currentChildPosition)
                }
            }
        }
    })
}
