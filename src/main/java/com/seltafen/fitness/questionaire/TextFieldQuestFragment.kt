/*
 * A text-field question screen built on AbstractTextFieldFragment; it supplies only its own layout
 * and leaves view setup entirely to the base class.
 */
package com.seltafen.fitness.questionaire

import android.view.View
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.view.stepAbstractfragments.AbstractTextFieldFragment

class TextFieldQuestFragment : AbstractTextFieldFragment() {
    companion object {

        fun newInstance(): TextFieldQuestFragment {
            return TextFieldQuestFragment()
        }
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
    }

    override fun getLayoutRes() = R.layout.text_field_fragment
}
