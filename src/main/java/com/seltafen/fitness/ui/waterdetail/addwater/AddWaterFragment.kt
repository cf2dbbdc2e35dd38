/*
 * Adds a new water entry, or edits or deletes an existing one. When the arguments hold a
 * serialized WaterHomeListCell, the list shows that entry's time and amount and the delete icon is
 * visible. Otherwise it shows the view model's add-water list with the current time. Saving an
 * edit first removes the old entry by its timestamp and raw amount. Once the view model reports
 * the removal, it saves the values read back from the adapter's cells. Saving a new entry passes
 * the cells to addWater, and every path ends by going back.
 */
package com.seltafen.fitness.ui.waterdetail.addwater

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.cell.homeActivity.AddWaterCell
import com.seltafen.fitness.modules.home.cell.homeActivity.WaterHomeListCell
import com.seltafen.fitness.modules.home.view.AbstractAddWaterFragment
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.waterdetail.addwater.adapter.AddWaterAdapter
import com.seltafen.fitness.utils.EditTextValidator
import com.seltafen.repository.components.serverUnit
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.util.AnalyticsUtils
import com.seltafen.repository.util.UnitUtils
import com.google.firebase.Timestamp


class AddWaterFragment : AbstractAddWaterFragment(), View.OnClickListener, FragmentNavigation {
    /**
     * This is created in viewInitialization before any click listener is attached, so onClick can
     * always read its items.
     */
    lateinit var rvAdapter: AddWaterAdapter
    var inputFormat =
        "hh:mm a"

    /**
     * It is filled only by getBundleData from the arguments and stays null for a new entry.
     */
    var cell: WaterHomeListCell? = null
    /**
     * The presence of this key in the arguments decides between edit mode and add mode, both here
     * and in onClick.
     */
    val BUNDLE_CELL_CONST = "cell"
    /**
     * In edit mode this is replaced by the entry's own timestamp, which removeElement uses to find
     * the entry to remove.
     */
    var timeStamp: Timestamp? = Timestamp.now()
    /**
     * This is the formatted amount that is shown in the intake cell and sent as the volume in the
     * deletion analytics event.
     */
    var waterQty:String = ""
    private var TIME_TEXT: String = "Time"

    /**
     * This is the unformatted primaryValue, which is passed to removeElement together with
     * timeStamp, and it is empty when there is no value.
     */
    var waterQtyActual:String = ""

    private var WATER_INTAKE: String = "Water Intake"

    /**
     * This builds at most two cells, a time row and an intake row, from the cell passed to
     * newInstance, and it also sets the fields used later for removal and analytics.
     */
    private fun getBundleData(): List<Cell> {

        arguments?.let {
            cell = it.getSerializable(BUNDLE_CELL_CONST) as WaterHomeListCell
        }
        val cellList = mutableListOf<Cell>()

        val time = cell?.waterDetailData?.secondaryValue

        waterQty = "${cell?.waterDetailData?.primaryValue?.format(1)?.localeDouble()}"

        waterQtyActual = cell?.waterDetailData?.primaryValue?.toString() ?: ""

        timeStamp = cell?.waterDetailData?.timestamp

        // The time row is added only when the entry has a non-blank time.
        if (!time.isNullOrBlank())
            cellList.add(
                AddWaterCell(
                    TIME_TEXT,
                    getString(R.string.time),
                    time,
                    TIME_TEXT,
                    "",
                    2,
                    true,
                    false
                )
            )

        // The intake row carries the volume unit suffix from UnitUtils and has its text field
        // visible and enabled for editing.
        if (waterQty.isNotBlank()) cellList.add(
            AddWaterCell(
                WATER_INTAKE,
                getString(R.string.waterIntake),
                waterQty,
                "${UnitUtils.getUnitSuffix(UnitUtils.UnitMap.MEAL_VOLUME)}",
                UnitUtils.getUnitSuffix(UnitUtils.UnitMap.MEAL_VOLUME),
                12290,
                etEnabled = true,
                editTextVisible = true
            )
        )
        return cellList

    }
    companion object {
        /**
         * The key is read through the new instance because BUNDLE_CELL_CONST is an instance
         * property and not a companion constant.
         */
        fun newInstance(cell: WaterHomeListCell) : AddWaterFragment {
            val fragment = AddWaterFragment()
            val args = Bundle().apply {
                putSerializable(fragment.BUNDLE_CELL_CONST, cell)
            }
            return fragment.apply { arguments = args }
        }
    }


    override fun getLayoutRes(): Int {
        return R.layout.fragment_add_water
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // The current time in the view model's own labels, which it parses back, e.g. "09:05 pm";
        // used as the default time of a new entry.
        val dayText = viewModel.getConvertedTime(Timestamp.now())

        rvAdapter = AddWaterAdapter()
        // The same RecyclerView is looked up twice, first to set its vertical layout manager and
        // then to attach rvAdapter.
        requireView().findViewById<RecyclerView>(R.id.rv_add_water)?.apply {
            layoutManager = LinearLayoutManager(
                this@AddWaterFragment.context,
                LinearLayoutManager.VERTICAL,
                false
            )
        }
        requireView().findViewById<RecyclerView>(R.id.rv_add_water)?.apply {
            adapter = rvAdapter
        }

        val headerView = view.findViewById<View>(R.id.headerView)
        val ivBack = headerView.findViewById<ImageView>(R.id.iv_back)
        val ivEnd = headerView.findViewById<ImageView>(R.id.iv_end)
        val title = headerView.findViewById<TextView>(R.id.tv_title)
        title.visibility = View.VISIBLE
        ivBack.visibility = View.VISIBLE
        ivEnd.setImageResource(R.drawable.ic_delete)
        title.text = viewModel.getTitleDate()
        // Only an existing entry can be deleted, so the delete icon is shown only in edit mode.
        if (arguments?.containsKey(BUNDLE_CELL_CONST) == true) {
            rvAdapter.setData(getBundleData())
            ivEnd.visibility = View.VISIBLE
        } else {
            rvAdapter.setData(getAddWaterList(dayText))
            ivEnd.visibility = View.GONE
        }
        requireView().findViewById<AppCompatButton>(R.id.button_save).setOnClickListener(this)
        ivBack.setOnClickListener(this)
        ivEnd.setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.button_save -> {
                // If checkEmptyInput on the adapter returns false, the click does nothing.
                if (EditTextValidator.checkEmptyInput(rvAdapter)) {
                    if (arguments?.containsKey(BUNDLE_CELL_CONST) == true) {
                        KeyboardUtil.hideKeyboard(requireActivity())
                        // An edited entry is removed first and saved again once the removal is reported
                        val removedResponse = viewModel.getWaterRemovedResponse()
                        // Observers from earlier save taps are cleared so that only one handler
                        // reacts to the next removal.
                        removedResponse.removeObservers(viewLifecycleOwner)
                        // A value already held is delivered while observing starts and is ignored.
                        var removalRequested = false
                        removedResponse.observe(viewLifecycleOwner,
                            Observer {
                                if (!removalRequested) return@Observer
                                // The observer detaches itself, so a later removal report cannot
                                // save the entry a second time.
                                removedResponse.removeObservers(viewLifecycleOwner)
                                AnalyticsUtils.logEvent(
                                    "water_entry_deleted",
                                    hashMapOf(
                                        "water_volume" to waterQty,
                                        "target_volume" to "${viewModel.maximumWater}",
                                        "water_assigned_date" to viewModel.getWaterAssignedDate().toString()
                                    )
                                )
                                // The new time and amount come from the cells the user edited, and
                                // rvAdapter.items is set because setData already ran in
                                // viewInitialization.
                                val (timeStamp, waterData) = viewModel.getTimeAndWater(rvAdapter.items!!)
                                // The amount is parsed with localeDouble and converted with
                                // serverUnit("water") before it is saved.
                                viewModel.saveWaterValuesToFirestore(
                                    timeStamp,
                                    waterData.localeDouble().serverUnit("water")
                                )
                                AnalyticsUtils.logEvent(
                                    "water_entry_custom_logged",
                                    hashMapOf(
                                        "water_volume" to "${
                                            waterData.localeDouble().serverUnit(
                                                "water"
                                            )
                                        }",
                                        "target_volume" to "${viewModel.maximumWater}",
                                        "water_assigned_date" to viewModel.getWaterAssignedDate().toString()
                                    )
                                )
                                HubSpotManager.logHubSpotEvent("client_logged_water")
                                activity?.onBackPressed()
                            })
                        // The flag is set only after observe returns, so only the report that
                        // follows this removeElement call triggers the save.
                        removalRequested = true
                        viewModel.removeElement(timeStamp,waterQtyActual)
                    } else {
                        // In add mode there is no old entry to remove, so the cells go straight to
                        // addWater and the screen closes without waiting for a response.
                        AnalyticsUtils.logEvent(
                            "water_entry_custom_logged",
                            hashMapOf(
                                "water_volume" to "${viewModel.getSavedWaterVolume(rvAdapter.items)}",
                                "water_assigned_date" to viewModel.getWaterAssignedDate().toString()
                            )
                        )
                        HubSpotManager.logHubSpotEvent("client_logged_water")
                        viewModel.addWater(rvAdapter.items)
                        activity?.onBackPressed()
                    }
                }
            }
            R.id.iv_back -> {
                popCurrentFragment(activity as BaseActivity<*>)
            }
            R.id.iv_end -> {
                // Deleting removes the entry by its timestamp and raw amount, logs the formatted
                // amount, and goes back without waiting for the removal response.
                viewModel.removeElement(timeStamp,waterQtyActual)
                AnalyticsUtils.logEvent(
                    "water_entry_deleted",
                    hashMapOf(
                        "water_volume" to waterQty,
                        "target_volume" to "${viewModel.maximumWater}",
                        "water_assigned_date" to viewModel.getWaterAssignedDate().toString()
                    )
                )
                activity?.onBackPressed()
            }
        }
    }
}
