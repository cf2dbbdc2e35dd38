/*
 * Questionnaire tile screen that does keyboard setup when its view is initialized. It registers
 * itself for keyboard visibility callbacks and keeps the soft keyboard hidden both through the
 * window input mode and KeyboardUtil. It then tells the host activity that nothing is selected
 * yet, by calling onDataSelected(false).
 */
package com.seltafen.fitness.questionaire

import android.view.View
import android.view.WindowManager

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataSelected
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.helper.KeyboardVisibilityDetector
import com.seltafen.fitness.ui.helper.KeyboardVisibilityListener
import com.seltafen.fitness.ui.onboarding.adapter.BmrTileAdapter

class BmrQuestFragment : BaseFragment<BaseQuestionnaireViewModel>(), BmrTileAdapter.ItemButtonClick,
    KeyboardVisibilityListener {
    companion object {
        fun newInstance() = BmrQuestFragment()
    }

    override fun getLayoutRes() = R.layout.bmr_tile_fragment
    /**
     * The base setup runs first. The host activity must implement OnDataSelected, because the
     * unchecked cast at the end throws ClassCastException otherwise.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // Registration is skipped when the fragment has no activity, so
        // onKeyboardVisibilityChanged is only called for an attached fragment.
        activity?.let { KeyboardVisibilityDetector.setKeyboardVisibilityListener(it, this) }
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the window from showing the keyboard on its own
        // whenever this screen gets focus.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        KeyboardUtil.alwaysHideKeyboard(activity)
        (activity as OnDataSelected).onDataSelected(false)
    }

    override val viewModel: BaseQuestionnaireViewModel
        get() = TODO("Not yet implemented")

    override fun onItemClick(position: Int, isUserAdded: Boolean) {
        TODO("Not yet implemented")
    }

    override fun onCurrentTileSelected(pos: Int) {
        TODO("Not yet implemented")
    }

    override fun onKeyboardVisibilityChanged(keyboardVisible: Boolean) {
        TODO("Not yet implemented")
    }

}
