/*
 * Wires the nutrition category screen to its view model once day-wise data changes. It observes
 * three sources, all bound to the activity's lifecycle: the cell list for the given week, day
 * index and category, the header text, and the selected cells. Cell updates trigger only the
 * one-time pager adapter attachment, the header sets both the title and the save button text, and
 * the selection drives the badge.
 */
package com.seltafen.fitness.nutrition.activities

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.seltafen.fitness.R
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.DayWiseWrap

internal class CategoryDayWiseObserver(
    private val weekId: String,
    private val dayIndex: Int,
    private val tagCategory: String,
    private val activity: NutritionCategoryActivity
) : Observer<DayWiseWrap> {

    override fun onChanged(data: DayWiseWrap?) {
        // A new cells observer is registered on every day-wise change, so earlier observers stay
        // attached for the activity's lifetime.
        activity.viewModel.cells(weekId, dayIndex, tagCategory).observe(activity, object : Observer<List<Cell>> {
            override fun onChanged(list: List<Cell>?) {
                val pager = activity.findViewById<ViewPager2>(R.id.pager)
                // The adapter is attached only once; later cell updates do not rebuild the pager.
                if (pager.adapter == null) {
                    // The emitted list is not read here; the emission only signals that the pager
                    // can be given its adapter.
                    activity.attachCategoryPagerAdapter()
                }
            }
        })


        // This header observer and the selection observer below are also added again on each
        // day-wise change. Each new copy stacks with the earlier ones, all write the same views,
        // and each receives the current value as soon as it is registered.
        activity.viewModel.headerLiveData.observe(activity, object : Observer<String> {
            override fun onChanged(data: String?) {
                activity.findViewById<AppCompatTextView>(R.id.tvHeaderText).text = data
                // The save button label follows the header, e.g. a header of "Lunch" gives "Add to
                // Lunch".
                activity.findViewById<AppCompatButton>(R.id.saveFoodItems).text = "Add to $data"
            }
        })

        activity.viewModel.selectedCells.observe(activity, object : Observer<List<Cell>> {
            override fun onChanged(data: List<Cell>) {
                // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
                // when the count drops to zero.
                if (data.isNotEmpty())
                    Visibility(true, activity.findViewById<AppCompatTextView>(R.id.tvBadgeText));
                else activity.findViewById<AppCompatTextView>(R.id.tvBadgeText).visibility = View.INVISIBLE;
                // The count text is set even when hidden, e.g. "0" for an empty selection.
                activity.findViewById<AppCompatTextView>(R.id.tvBadgeText).text = data.size.toString()
            }
        })

    }
}
