/*
 * Shows a vertical list of FAQ cells from the activity-shared intro view model and lets the user
 * expand or collapse each entry. viewInitialization sets up the adapter, subscribes to the cell
 * list and to a single-row change index, then asks the view model to load the cells. Taps come
 * back through onCellClick, which flips the cell's flag and hands the cell to the view model. A
 * later value on updateCellIndex then redraws only that row.
 */
package com.seltafen.fitness.intro.fragments

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.FAQItemCell
import com.seltafen.fitness.intro.IntroViewModel
import com.seltafen.fitness.intro.adapters.FAQAdapter
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class FAQFragment : BaseFragment<IntroViewModel>(), OnCellClickListner {

    /**
     * Activity-scoped, so other intro fragments in the same activity see the same cell state.
     */
    override val viewModel: IntroViewModel by sharedViewModel()

    override fun getLayoutRes(): Int {
        return R.layout.fragment_faq
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        val adapter =
            FAQAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        viewModel.faqCells.observe(viewLifecycleOwner, Observer { adapter.update(it) })
        viewModel.updateCellIndex.observe(viewLifecycleOwner, Observer {
            // A stale index is dropped instead of reaching notifyItemChanged, for example index 5
            // while the list holds 3 items; a null item list counts as size 0.
            if (it != null && it < (adapter.items?.size ?: 0)) {
                adapter.notifyItemChanged(it)
            }
        })

        viewModel.faqCells()

        requireView().findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun navigationBarColor(): Int {
        return R.color.white
    }

    override fun statusBarColor(): Int {
        return R.color.white
    }

    override fun onCellClick(cell: Cell) {
        if (cell is FAQItemCell) {
            // The cell is mutated in place before the view model receives it, so the adapter's
            // item already holds the new state when the row is redrawn.
            cell.isExpanded = !cell.isExpanded
            viewModel.updateFaqItem(cell)
        }
    }

    companion object {

        fun instance(): FAQFragment {
            return FAQFragment()
        }
    }
}
