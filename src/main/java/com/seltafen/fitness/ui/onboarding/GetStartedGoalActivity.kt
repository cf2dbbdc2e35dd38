/*
 * Shows a marked-deprecated onboarding goal screen. The Next button launches OnBoardingActivity. A
 * successful goal response is stored and fills the header texts, and a failure shows a long toast.
 * Each list update builds a new TileAdapter that reports back to this activity, but all of its
 * tile callbacks here are empty.
 */
package com.seltafen.fitness.ui.onboarding

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.model.GetStartedGoalResponse
import com.seltafen.fitness.modules.profile.onboarding.view.AbstractGetStartedGoalActivity
import com.seltafen.fitness.support.extension.showLongToast
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.onboarding.adapter.TileAdapter

@Deprecated("This class is obsolete now")
class GetStartedGoalActivity : AbstractGetStartedGoalActivity(), TileAdapter.ItemButtonClick,
    TileAdapter.OnTileItemEdited {

    /**
     * Assigned only on a Success state, so reading it before the first success throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: GetStartedGoalResponse
    /**
     * Replaced by a new adapter on every list update, not refreshed in place.
     */
    lateinit var rvAdapter: TileAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<AppCompatImageButton>(R.id.btnNext).setOnClickListener {
            // This activity is not finished here, so it stays on the back stack behind
            // OnBoardingActivity.
            startActivity(Intent(this, OnBoardingActivity::class.java))
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.get_started_goal_activity
    }

    override fun onGetStartedChanged(dataState: DataState<GetStartedGoalResponse>?) {
        // Null and any other DataState subtype reach the else branch and are ignored.
        when (dataState) {
            is DataState.Success -> {
                response = dataState.data
                initializeHeaders()
            }

            is DataState.Failure -> showLongToast(dataState.errorMessage)
            else -> {}
        }
    }

    override fun onGetStartedListUpdated(list: List<Cell>) {
        // This activity is passed twice, once as the click handler and once as the edit listener.
        rvAdapter = TileAdapter(list, this, this)
        findViewById<RecyclerView>(R.id.rvTileWithImage).apply {
            layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
            adapter = rvAdapter
        }
    }

    /**
     * This and the following tile callbacks do nothing, so tile edits, adds, deletes and clicks
     * have no effect on this screen.
     */
    override fun onAddTextChanged(value: String) {
    }

    override fun onItemEdited(value: String, pos: Int, oldValue: String) {
    }

    override fun onCurrentTileSelected(pos: Int) {
    }

    override fun onItemDelete(pos: Int) {
    }

    override fun onItemClick(position: Int, isUserAdded: Boolean) {
    }

    override fun onItemAdd(value: String) {
    }

    /**
     * Depends on response already being set, which holds because it is called only right after a
     * Success assignment.
     */
    private fun initializeHeaders() {
        findViewById<AppCompatTextView>(R.id.tvHeader).text = response.step.title
        findViewById<AppCompatTextView>(R.id.tvHeaderDesc).text = response.step.desc
    }
}
