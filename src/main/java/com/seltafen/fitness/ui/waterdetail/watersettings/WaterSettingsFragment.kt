/*
 * Builds the water settings screen with three parts: a vertical RecyclerView filled from
 * getSettingList() through WaterSettingAdapter, a top bar with a visible title and back arrow, and
 * a Save button. Save reads the edited cells straight from the adapter's items. It passes them to
 * viewModel.updateSingleGlassVolume and leaves the screen only when both EditTextValidator checks
 * on the adapter return true. The back arrow and a successful Save both leave through the
 * activity's onBackPressed.
 */
package com.seltafen.fitness.ui.waterdetail.watersettings

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.view.AbstractWaterSettingsFragment
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.utils.EditTextValidator

class WaterSettingsFragment : AbstractWaterSettingsFragment(),
  FragmentNavigation {

  override fun getLayoutRes(): Int {
    return R.layout.fragment_water_settings
  }

  override fun viewInitialization(view: View) {
    super.viewInitialization(view)
    val rvAdapter = WaterSettingAdapter()
    val rvSettingList = requireView().findViewById<RecyclerView>(R.id.rvWaterSetting)
    rvSettingList.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    rvSettingList.adapter = rvAdapter
    rvAdapter.setData(getSettingList())
    val topView = view.findViewById<View>(com.phytgurl.app.R.id.topView)
    val backButton = topView.findViewById<ImageView>(com.phytgurl.app.R.id.iv_back)
    val endButton = topView.findViewById<ImageView>(com.phytgurl.app.R.id.iv_end)
    val titleView = topView.findViewById<TextView>(com.phytgurl.app.R.id.tv_title)
    titleView.visibility = View.VISIBLE
    backButton.visibility = View.VISIBLE
    titleView.setText(getString(R.string.water_settings_title))
    backButton.setOnClickListener { activity?.onBackPressed() }

    requireView().findViewById<AppCompatButton>(R.id.btnSave).setOnClickListener {
      // If either check returns false, nothing happens here and the user stays on the screen.
      if (EditTextValidator.checkEmptyInput(rvAdapter)) {
        if (EditTextValidator.checkNonZeroValues(rvAdapter)) {
          // items is non-null here because setData ran during initialization.
          viewModel.updateSingleGlassVolume(rvAdapter.items!!)
          activity?.onBackPressed()
        }
      }
    }


  }

}
