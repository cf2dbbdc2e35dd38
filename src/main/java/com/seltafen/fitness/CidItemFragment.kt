/*
 * Onboarding screen that lists Cid choices from GettingStartedViewModel in a vertical
 * RecyclerView. Tapping a row stores the cid in the view model, stores the row's trainerWrap in
 * TrainerRepository, and then posts the cid through cidSelectObserver.
 */
package com.seltafen.fitness

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.onboarding.cell.CidItemCell
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.GettingStartedViewModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.seltafen.repository.core.TrainerRepository
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CidItemFragment : BaseFragment<GettingStartedViewModel>(), OnCellClickListner {

    companion object {
        fun instance() = CidItemFragment()
    }

    /**
     * sharedViewModel gives the activity-scoped instance, so this fragment shares its state with
     * the activity's other fragments.
     */
    override val viewModel: GettingStartedViewModel by sharedViewModel()
    override fun getLayoutRes(): Int {
        return R.layout.fragment_cid_item
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        val adapter = CidItemAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The cells are read once when the view is set up, and later changes show only if update
        // is called again.
        adapter.update(viewModel.getCidCells())

        requireView().findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
            activity?.onBackPressed()
        }

    }

    override fun onCellClick(cell: Cell) {
        showLoading(true)
        // The cast holds because CidItemDelegate is this adapter's only delegate, so only
        // CidItemCell rows can raise clicks.
        val cidItem = (cell as CidItemCell)
        viewModel.setUserCidForCommonApp(cidItem.cid)
        TrainerRepository.setTrainer(cell.trainerWrap)
        // Posted last, after the cid and trainer are already stored.
        viewModel.cidSelectObserver.postValue(cidItem.cid)
    }
}
