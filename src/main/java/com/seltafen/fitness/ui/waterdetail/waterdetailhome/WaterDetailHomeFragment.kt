/*
 * Shows one day of water intake: a wave header filled to the share of the target reached, the
 * total against the target with its unit, and a list of logged entries. newInstance packs the date
 * and week id into the arguments. viewInitialization reads them into the inherited viewModel
 * before it asks for details and wires up the click handlers. setList and setAvlMaxWater are
 * overrides that take the entries and the totals to render. Taps on the edit icon, the add button
 * or a list row open another screen in addWaterFrame, while a tap on the wave logs a quick entry.
 */
package com.seltafen.fitness.ui.waterdetail.waterdetailhome

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.cell.homeActivity.WaterHomeListCell
import com.seltafen.fitness.modules.home.view.AbstractWaterDetailHomeFragment
import com.seltafen.fitness.modules.home.view.customview.WaveLoadingView
import com.seltafen.fitness.support.extension.addSeparator
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.extension.toggleVisibility
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.seltafen.fitness.ui.waterdetail.adapter.WaterHomeListAdapter
import com.seltafen.fitness.ui.waterdetail.addwater.AddWaterFragment
import com.seltafen.fitness.ui.waterdetail.watersettings.WaterSettingsFragment
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.util.AnalyticsUtils
import com.seltafen.repository.util.ConfigUtils
import com.google.firebase.analytics.FirebaseAnalytics

class WaterDetailHomeFragment : AbstractWaterDetailHomeFragment(), FragmentNavigation, View.OnClickListener, OnCellClickListner {

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        requireView().findViewById<WaveLoadingView>(R.id.waveLoadingView).setAnimDuration(6000)
        // With no arguments neither setter runs.
        arguments?.let { bundle ->
            viewModel.setSelectedDate(bundle.getString("selectedDate",""))
            viewModel.setWorkoutWeekId(bundle.getString("weekId",""))
        }
        // This runs after the setters, so any date they stored is available to getTitleDate.
        requireView().findViewById<AppCompatTextView>(R.id.dateText).text = viewModel.getTitleDate()
        viewModel.getWaterDetails()
        setValues()
        requireView().findViewById<AppCompatImageView>(R.id.ivEdit).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener(this)
        requireView().findViewById<View>(R.id.waterHeaderLayout).findViewById<WaveLoadingView>(R.id.waveLoadingView).setOnClickListener(this)
        requireView().findViewById<View>(R.id.waterHeaderLayout).findViewById<AppCompatButton>(R.id.btnAddWater).setOnClickListener(this)
        (requireView().findViewById(R.id.appCompatImageView2) as AppCompatImageView).background = ViewUtils.getGradientDrawable(ConfigUtils.getWaterColors(), GradientDrawable.Orientation.TR_BL, requireActivity().dipToPixels(0f).toFloat())
        // A screen-view event is logged each time the view is set up.
        AnalyticsUtils.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, hashMapOf(
                Pair(FirebaseAnalytics.Param.SCREEN_NAME, "water")))
    }

    companion object {

        /**
         * viewInitialization reads back the two keys written here, so callers should build the
         * fragment this way.
         */
        fun newInstance(date: String, weekId: String): WaterDetailHomeFragment {
            val detailHomeFragment = WaterDetailHomeFragment()
            val bundle = Bundle()
            bundle.putString("selectedDate", date)
            bundle.putString("weekId", weekId)
            detailHomeFragment.arguments = bundle
            return detailHomeFragment
        }
    }

    /**
     * A new adapter and layout manager are made on every call, so each update rebuilds the list
     * from scratch. An empty list also shows the no-logs text.
     */
    override fun setList(list: List<Cell>) {
        if (list.size != 0)
            requireView().findViewById<TextView>(R.id.tvNoLogs).toggleVisibility(false)
        else requireView().findViewById<TextView>(R.id.tvNoLogs).toggleVisibility(true)
        // The fragment passes itself as the click listener, so row taps reach onCellClick.
        val adapter = WaterHomeListAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.water_detail_recyclerview).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.water_detail_recyclerview).adapter = adapter
        adapter.setData(list)
    }

    /**
     * With no maxWater, the wave progress is only reset to 0 and both texts keep their old values.
     */
    override fun setAvlMaxWater(avlWater: Double?, maxWater: Double?) {
        maxWater?.let {
            // A null intake is shown as 0.0 in the local unit, formatted to one decimal.
            requireView().findViewById<View>(R.id.waterHeaderLayout).findViewById<AppCompatTextView>(R.id.tvAvailableWater).text = (avlWater?.localUnit("water") ?: 0.0).format(1).localeDouble().addSeparator()
            // The target is shown only when water is required or the user has a default water setting
            if (viewModel.waterRequired || UserRepository.getCurrentUser()?.user?.defaults?.get("defaultWater") != null) {
                requireView().findViewById<View>(R.id.waterHeaderLayout).findViewById<AppCompatTextView>(R.id.tvMaxWater).text = " / ${maxWater.localUnit("water").format(1).localeDouble().addSeparator()} ${"water".localUnit()}"
            } else {
                requireView().findViewById<View>(R.id.waterHeaderLayout).findViewById<AppCompatTextView>(R.id.tvMaxWater).text = " ${"water".localUnit()}"
            }
            avlWater?.let {
                // The percentage is truncated, and a result of 0 is replaced by -3. For example,
                // 750 of 2000 gives 37.5, which becomes 37, while 10 of 2000 gives 0.5, which
                // becomes 0 and is sent as -3. A null intake leaves the progress untouched.
                requireView().findViewById<WaveLoadingView>(R.id.waveLoadingView).setProgressValue(if ((avlWater / maxWater * 100).toInt() == 0) -3 else ((avlWater / maxWater) * 100).toInt())
            }
            // Returning Unit keeps the outer let non-null. Without it, a null avlWater would make
            // the inner let yield null, which would set off the elvis branch and reset the
            // progress to 0.
            Unit
        } ?: requireView().findViewById<WaveLoadingView>(R.id.waveLoadingView).setProgressValue(0)
    }

    /**
     * The branches compare v's id with ids looked up from the view, one by one in order. A null v
     * matches no branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            requireView().findViewById<AppCompatImageView>(R.id.ivEdit).id -> {
                // The settings screen and the add-water screen both open in addWaterFrame.
                activity?.let { addFragments(it as BaseActivity<*>, WaterSettingsFragment(), R.id.addWaterFrame, true, false, true) }
            }
            requireView().findViewById<View>(R.id.waterHeaderLayout).findViewById<AppCompatButton>(R.id.btnAddWater).id -> {
                activity?.let { addFragments(it as BaseActivity<*>, AddWaterFragment(), R.id.addWaterFrame, true, false, true) }
            }
            requireView().findViewById<AppCompatImageView>(R.id.ivBack).id -> {
                activity?.onBackPressed()
            }
            // The analytics values are read before addWater runs, so they show the volume as it
            // was before this quick entry.
            requireView().findViewById<View>(R.id.waterHeaderLayout).findViewById<WaveLoadingView>(R.id.waveLoadingView).id -> {
                AnalyticsUtils.logEvent("water_entry_quick_logged", hashMapOf(
                        Pair("water_volume", viewModel.volume.toString()),
                        Pair("target_volume", viewModel.maximumWater.toString()),
                        Pair("water_assigned_date", viewModel.getWaterAssignedDate().toString())))
                HubSpotManager.logHubSpotEvent("client_logged_water")
                viewModel.addWater(isDefaultClicked = true)
            }
        }
    }

    override fun getLayoutRes() = R.layout.fragment_water_detail_home

    /**
     * Cells of other types are ignored. A water cell opens AddWaterFragment built from that cell.
     */
    override fun onCellClick(cell: Cell) {
        if (cell is WaterHomeListCell)
            addFragments(requireActivity() as BaseActivity<*>, AddWaterFragment.newInstance(cell), R.id.addWaterFrame, true, false, true)
    }

    override fun statusBarColor(): Int {
        return R.color.water_blue
    }

}
