/*
 * Shows a settings list in a vertical RecyclerView and routes its cell events. viewInitialization
 * fills the header, creates an adapter with an empty list and wires the back button. Rows arrive
 * later through onGetListResponse, which replaces the adapter's items, so setAdapter must run
 * before any list is delivered or the lateinit rvAdapter throws. While this fragment is attached,
 * the host HomeActivity's bottom navigation is hidden, and it is shown again on detach. A click on
 * the cell keyed "Unit System" pushes UnitSystemFragment into fl_content, and the notification
 * switch state is passed straight to NotificationUtils.
 */
package com.seltafen.fitness.ui.userprofile.profilesettings

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.cell.usersettings.SettingUnitSystemCell
import com.seltafen.fitness.modules.profile.view.userprofilefragments.AbstractProfileSettingFragment
import com.seltafen.fitness.support.utils.NotificationUtils
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.userprofile.adapter.ProfileSettingAdapter
import com.seltafen.fitness.ui.userprofile.unitsystem.UnitSystemFragment
import com.phytgurl.app.R
import kotlinx.android.synthetic.main.fragment_profile_settings.*

class ProfileSettingsFragment : AbstractProfileSettingFragment(), FragmentNavigation,
    ProfileSettingAdapter.CellListener {
    lateinit var rvAdapter: ProfileSettingAdapter
    lateinit var btBack: AppCompatImageView
    lateinit var headerText: AppCompatTextView

    // Order matters here: setupViews assigns btBack before setClickListener uses it, and
    // setAdapter creates the rvAdapter that later list callbacks depend on.
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupViews()
        setAdapter()
        setClickListener()
    }

    private fun setupViews() {
        btBack = header_layout.findViewById(R.id.iv_back)
        headerText = header_layout.findViewById(R.id.tv_title)
        headerText.text = getString(R.string.unitSystem)
        btBack.visibility = View.VISIBLE
        headerText.visibility = View.VISIBLE
    }

    private fun setClickListener() {
        btBack.setOnClickListener { activity?.onBackPressed() }
    }

    companion object {
        /**
         * The arguments are an empty Bundle, so the fragment carries no input state.
         */
        fun getInstance(): ProfileSettingsFragment {
            val fragment = ProfileSettingsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_profile_settings
    }

    // The host must be HomeActivity; attaching to any other activity makes this cast throw
    // ClassCastException.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as HomeActivity).hideBottomNavigation()
    }

    override fun onDetach() {
        super.onDetach()
        (activity as HomeActivity).showBottomNavigation()
    }

    override fun onItemClicked(cell: Cell) {
        // Every clicked cell is cast to SettingUnitSystemCell, so any other cell type throws here,
        // and keys other than "Unit System" are ignored.
        when ((cell as SettingUnitSystemCell).key) {
            "Unit System" ->
                addFragments(
                    activity as BaseActivity<*>,
                    UnitSystemFragment(),
                    R.id.fl_content,
                    true,
                    false,
                    true,
                    true
                )
        }
    }

    override fun onNotificationSwitchStateChanged(selectedState: Boolean) {
        NotificationUtils.setNotificationState(selectedState)
    }

    private fun setAdapter() {
        rvAdapter = ProfileSettingAdapter(listOf(), this)
        // These are safe calls, so if the synthetic view is null the adapter is simply not
        // attached and no error is raised.
        rvProfileSetting?.layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rvProfileSetting?.adapter = rvAdapter
    }

    override fun onGetListResponse(list: List<Cell>) {
        rvAdapter.setItems(list)
        rvAdapter.notifyDataSetChanged()
    }

    override fun onError(errorMessage: String) {
        showLongToast(errorMessage)
    }
}
