/*
 * Dialog that opens on the stored trainer id and, on the yes button, writes back the trimmed
 * input; the no button closes without saving.
 */
package com.seltafen.fitness.ui.views

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.PlainDialogFragment
import com.seltafen.repository.prefs.AppPreference
import org.koin.android.ext.android.inject

/**
 * Lets the user type the id of the company (trainer) the app signs in to; an empty id falls back
 * to the default company.
 */
class CompanyIdPopupFragment : PlainDialogFragment() {
    private val appPreference: AppPreference by inject()

    override fun getLayoutRes(): Int = R.layout.fragment_company_id_popup

    /**
     * Runs in onStart because the dialog window exists by then; the width is 85% of the screen,
     * e.g. 1080 px gives 918.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout((getScreenWidth() * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // A transparent window background lets the layout's own shape show at its edges.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        val input = view.findViewById<AppCompatEditText>(R.id.etCompanyId)
        input.setText(appPreference.getTrainerId())
        view.findViewById<AppCompatTextView>(R.id.btnYes).setOnClickListener {
            // Trimmed, and null text becomes empty, so only a blank field stores an empty id.
            appPreference.setTrainerId(input.text?.toString()?.trim().orEmpty())
            dismiss()
        }
        view.findViewById<AppCompatTextView>(R.id.btnNo).setOnClickListener { dismiss() }
    }
}
