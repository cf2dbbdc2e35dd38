/*
 * Lets the user pick a unit system, and pick individual units when the system is custom. The list
 * is built by setListData, which the base class calls; each build creates a new adapter with this
 * fragment as its listener. Choosing a different system goes through onItemSelected to updateData.
 * updateData stores the choice, posts ReloadData, refreshes ConfigUtils' unit map, refetches the
 * list and records the choice on Firebase. A single custom unit value goes through onValueSelected
 * into both UserRepository and ConfigUtils. The bottom navigation is hidden while the fragment is
 * attached, and the repository's local copy is cleared on detach.
 */
package com.seltafen.fitness.ui.userprofile.unitsystem

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.modules.profile.cell.unitsystem.UnitValueSpinnerCell
import com.seltafen.fitness.modules.profile.enums.UnitSystemEnum
import com.seltafen.fitness.modules.profile.utils.UserProfileUtils
import com.seltafen.fitness.modules.profile.view.userprofilefragments.AbstractUnitSystemFragment
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.common.ReloadData
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.userprofile.adapter.UnitSystemAdapter
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.util.ConfigUtils
import com.seltafen.repository.util.UnitUtils
import com.phytgurl.app.R

class UnitSystemFragment : AbstractUnitSystemFragment(), UnitSystemAdapter.CellListener {

    lateinit var btBack: AppCompatImageView
    lateinit var headerText: AppCompatTextView
    lateinit var rvAdapter: UnitSystemAdapter
    /**
     * This is read from the stored unit measure when the fragment is created. Picking the system
     * already in use therefore changes nothing.
     */
    var selectedItem: String = UnitUtils.getSelectedUnitMeasure()

    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)
        setupViews()
        setClickListener()
    }

    private fun setupViews() {
        btBack = requireView().findViewById<View>(R.id.headerLayout).findViewById(R.id.iv_back)
        headerText = requireView().findViewById<View>(R.id.headerLayout).findViewById(R.id.tv_title)
        headerText.text = getString(R.string.unitSystem)
        btBack.visibility = View.VISIBLE
        headerText.visibility = View.VISIBLE
    }

    private fun setClickListener() {
        btBack.setOnClickListener {
            activity?.onBackPressed()
        }

    }

    /**
     * The display text is mapped back to a unit value, and each branch acts only when that value
     * differs from selectedItem. For example, with selectedItem METRIC, picking the metric text
     * does nothing, while picking imperial US sets selectedItem and calls updateData. A value that
     * matches none of the four enum values is ignored.
     */
    override fun onItemSelected(selectedText: String) {
        val unitSystem = UserProfileUtils.getUnitForSelectedDisplayText(selectedText)

        if (unitSystem == UnitSystemEnum.METRIC.value) {
            if (selectedItem != UnitSystemEnum.METRIC.value) {
                selectedItem = UnitSystemEnum.METRIC.value
                updateData(selectedItem)
            }
        } else if (unitSystem == UnitSystemEnum.IMPERIAL_US.value) {
            if (selectedItem != UnitSystemEnum.IMPERIAL_US.value) {
                selectedItem = UnitSystemEnum.IMPERIAL_US.value
                updateData(selectedItem)
            }
        } else if (unitSystem == UnitSystemEnum.IMPERIAL_UK.value) {
            if (selectedItem != UnitSystemEnum.IMPERIAL_UK.value) {
                selectedItem = UnitSystemEnum.IMPERIAL_UK.value
                updateData(selectedItem)
            }
        } else if (unitSystem == UnitSystemEnum.CUSTOM.value) {
            if (selectedItem != UnitSystemEnum.CUSTOM.value) {
                selectedItem = UnitSystemEnum.CUSTOM.value
                updateData(selectedItem)
            }
        }
    }

    /**
     * firebaseUnitKey names the unit being changed. Only the pair's second element is written to
     * the user, while the whole pair goes to ConfigUtils.
     */
    override fun onValueSelected(
        selectedText: Pair<String, String>,
        valueCell: UnitValueSpinnerCell
    ) {
        //update user selection
        UserRepository.updateUserUnitDetails(valueCell.firebaseUnitKey, selectedText.second)
        //update local copy
        ConfigUtils.updateCustomUnitMap(selectedText, valueCell.firebaseUnitKey)

    }


    /**
     * The new system is written to UnitUtils first. The ReloadData event, the unit map refresh,
     * the refetch and the Firebase write all come after that write.
     */
    private fun updateData(selectedItem: String) {
        UnitUtils.setSelectedUnitMeasure(selectedItem)
        FitnessEventBus.postEvent(ReloadData())

        //update unit map
        ConfigUtils.updateUnitMap()
        //fetch data
        fetchUnitSystemData(selectedItem)
        setUserSelectedUnitOnFirebase(selectedItem)
    }

    /**
     * Each call replaces rvAdapter and sets a fresh layout manager, so a refetch after a system
     * change rebuilds the list from scratch.
     */
    override fun setListData(list: List<Cell>) {
        rvAdapter = UnitSystemAdapter(list, this)
        requireView().findViewById<RecyclerView>(R.id.rvUnitSystem)?.apply {
            layoutManager = LinearLayoutManager(
                activity,
                LinearLayoutManager.VERTICAL, false
            )
        }
        requireView().findViewById<RecyclerView>(R.id.rvUnitSystem)?.apply {
            adapter = rvAdapter
        }

    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_unit_system
    }

    /**
     * The bottom navigation stays hidden from attach until onDetach shows it again.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as HomeActivity).hideBottomNavigation()
    }

    override fun onDetach() {
        super.onDetach()
        UserRepository.clearLocalCopy()
        (activity as HomeActivity).showBottomNavigation()
    }

}
