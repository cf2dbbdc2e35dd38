/*
 * Shows one onboarding step as a grid of selectable tiles. View setup builds the adapter and a
 * vertical grid layout, then reads the step index from the arguments and asks for that step's
 * data. sendData fills the list and the header and sets the column count. Clicks then move a
 * single selection by flipping isSelected on the step's items.
 */
package com.seltafen.fitness.ui.onboarding.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.cell.GridItemCell
import com.seltafen.fitness.modules.profile.onboarding.model.OnBoardingResponse
import com.seltafen.fitness.modules.profile.onboarding.view.stepAbstractfragments.AbstractGridFragment
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.onboarding.adapter.RecyclerGridAdapter

@Deprecated(message = "Not in use")
 class GridFragment : AbstractGridFragment(), RecyclerGridAdapter.OnGridItemClick {
     private lateinit var response: OnBoardingResponse.Steps
     private lateinit var rvAdapter: RecyclerGridAdapter
     private lateinit var gridLayoutManager: GridLayoutManager
     private var currentFragmentIndex: Int? = 0
     private var oldPos = -1
     private var newPos = -1

     companion object {
         /**
          * Stores the index under currentFragmentIndex, the key that viewInitialization reads back
          * with a default of 0.
          */
         fun newInstance(currentFragmentIndex: Int): GridFragment {
             val fragmentFirst = GridFragment()
             val args = Bundle()
             args.putInt("currentFragmentIndex", currentFragmentIndex)
             fragmentFirst.arguments = args
             return fragmentFirst
         }
     }

     override fun getLayoutRes() = R.layout.grid_fragment

     override fun viewInitialization(view: View) {
         super.viewInitialization(view)
         // setAdapter runs first so that rvAdapter and gridLayoutManager are set before sendData,
         // which uses both, can run.
         this.setAdapter()
         currentFragmentIndex = this.arguments?.getInt("currentFragmentIndex", 0)
         currentFragmentIndex?.let { this.getData(it) }
     }

     override fun sendData(response: OnBoardingResponse.Steps) {
         this.response = response
         val list = ArrayList<Cell>()
         for (i in 0 until response.tileData.Items.size) {
             list.add(
                 GridItemCell(
                     response.tileData.Items[i]
                 )
             )
         }
         this.requireView().findViewById<TextView>(R.id.tvGridHeader).text = response.title
         // The column count comes from the step; for example, noOfItemInARow 3 lays out three
         // tiles per row.
         gridLayoutManager.spanCount = response.noOfItemInARow
         rvAdapter.setData(list)
         rvAdapter.notifyDataSetChanged()
     }

     private fun setAdapter() {
         rvAdapter = RecyclerGridAdapter(this)
         gridLayoutManager = GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false)
         requireView().findViewById<RecyclerView>(R.id.rvGrid)?.layoutManager =
             gridLayoutManager
         requireView().findViewById<RecyclerView>(R.id.rvGrid)?.adapter = rvAdapter
     }

     override fun onGridItemClick(pos: Int) {
         // An oldPos of -1 means nothing is selected yet. For example, clicking 2 selects item 2
         // and redraws it. Clicking 5 next deselects 2, selects 5, redraws both and sets oldPos to
         // 5. Clicking the selected tile again leaves it selected.
         if (oldPos == -1) {
             oldPos = pos
             newPos = pos
             response.tileData.Items[pos].isSelected = true
             rvAdapter.notifyItemChanged(newPos)
         } else {
             newPos = pos
             response.tileData.Items[oldPos].isSelected = false
             response.tileData.Items[newPos].isSelected = true
             rvAdapter.notifyItemChanged(oldPos)
             rvAdapter.notifyItemChanged(newPos)
             oldPos = newPos
         }
     }

     override fun onDestroy() {
         // Clears every isSelected flag on the response items so that selections made here do not
         // stay on them.
         for (i in 0 until response.tileData.Items.size) {
             response.tileData.Items[i].isSelected = false
         }
         super.onDestroy()
     }
}
