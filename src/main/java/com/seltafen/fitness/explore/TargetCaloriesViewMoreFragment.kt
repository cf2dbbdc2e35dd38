/*
 * Shows a bottom sheet with a title and a scrollable description about target calories. The
 * sheet's style is set in onCreate, and the layout is inflated in onCreateView. The two texts are
 * filled in onViewCreated, each from keyToString with a string key and a fallback resource.
 */
package com.seltafen.fitness.explore

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class TargetCaloriesViewMoreFragment : BottomSheetDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is built, or it has no effect on the
        // sheet.
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.CustomBottomSheetDialogTheme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the dialog attaches the returned view itself.
        return inflater.inflate(
            R.layout.dialog_target_calories_view_more,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.isCancelable = true

        // Without a movement method, a description longer than the view's height would be cut off
        // rather than scrolled.
        requireView().findViewById<AppCompatTextView>(R.id.tvDescription).movementMethod =
            ScrollingMovementMethod()

        // If the fragment is not attached to an activity, the safe call gives null and the title
        // is left empty.
        requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text =
            activity?.keyToString(
                "targetCalsMoreInfoTitle",
                R.string.targetCalsMoreInfoTitle
            )
        requireView().findViewById<AppCompatTextView>(R.id.tvDescription).text =
            activity?.keyToString(
                "targetCalsMoreInfoDescription",
                R.string.targetCalsMoreInfoDescription
            )
    }
}
