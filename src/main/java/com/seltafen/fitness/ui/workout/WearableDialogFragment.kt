/*
 * Shows a bottom sheet that asks the user how a workout should start or stop, based on a tracker
 * and a start/stop flag read from its arguments. newInstance writes these two values under the
 * companion keys, and onViewCreated reads them back to pick one of three setup methods. Each setup
 * method fills the same image, title, description and two buttons. Button clicks are passed to
 * interactionListener, which onAttach takes from the host activity or the parent fragment.
 * addRequiredSpan bolds the tracker names, and optionally two description parts, in every
 * description.
 */
package com.seltafen.fitness.ui.workout

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.data.FitnessTracker
import com.seltafen.repository.prefs.AppPreference
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.layout_wearable_dialog.*
import org.koin.android.ext.android.inject

class WearableDialogFragment : BottomSheetDialogFragment() {
    /**
     * Public so a caller can set the listener directly. If it is set before attach and the
     * activity is not a listener, onAttach keeps it and never checks the parent fragment.
     */
    var interactionListener: OnInteractionListener? = null
    private val appPreference: AppPreference by inject()

    interface OnInteractionListener {
        // Called when the workout should start, with the tracker in use or null for none
        fun onWorkoutStart(tracker: FitnessTracker?)

        // Called when the workout should stop for the given tracker
        fun onWorkoutStop(tracker: FitnessTracker?)

        // Called when the user chooses to open the Fitbit app
        fun onFitbitSync()

        // Called when the user clicks "Connect"
        fun onWearableConnect()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment attaches the returned view itself. The layout
        // comes from the fitness module's R, while the strings and drawables come from the ui
        // module's R.
        return inflater.inflate(com.seltafen.fitness.R.layout.layout_wearable_dialog, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as? OnInteractionListener)?.let { interactionListener = it }
        if (interactionListener == null) {
            (parentFragment as? OnInteractionListener)?.let { interactionListener = it }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument or a value of another type casts to null, and null falls into the
        // no-tracker view.
        val tracker = arguments?.getSerializable(KEY_ACTIVE_TRACKER) as? FitnessTracker
        // Defaults to starting only when there is no arguments bundle at all. newInstance always
        // writes this key.
        val isWorkoutStarting = arguments?.getBoolean(KEY_WORKOUT_STATE) ?: true

        when (tracker) {
            FitnessTracker.GOOGLE_FIT -> setupGoogleFitView(isWorkoutStarting)
            FitnessTracker.FITBIT -> setupFitbitView(isWorkoutStarting)
            else -> setupNoTrackerView()
        }
    }

    private fun setupNoTrackerView() {
        Visibility(true, cta1, cta2)
        // Builds the list of enabled tracker names. With both enabled it reads "<googleFit> <or>
        // <fitbit>". With only the fitbit flag enabled it starts with a space.
        val stringBuilder = StringBuilder()
        if (appPreference.isGoogleFitEnabled()) {
            stringBuilder.append(getString(R.string.googleFit))
        }
        if (appPreference.isFitbitEnabled()) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append(" ${getString(R.string.or)}")
            }
            stringBuilder.append(" ${getString(R.string.fitbit)}")
        }
        ivWearable.setImageResource(R.drawable.no_wearable_image)
        titleText.text = getString(
            R.string.connectWearablePopupTitle,
            stringBuilder.toString().replace(getString(R.string.or), "/")
        )
        descTv.text = addRequiredSpan(getString(R.string.connectWearablePopupDescription, stringBuilder))
        cta1.text = getString(R.string.connect)
        cta2.text = getString(R.string.startWithoutTrackingButton)
        cta1.setSafeOnClickListener {
            interactionListener?.onWearableConnect()
            dismiss()
        }
        cta2.setSafeOnClickListener {
            // Each "start without tracking" click adds one to the counter stored in AppPreference
            // before the workout starts with no tracker.
            appPreference.setWoWearableDialogCounter(appPreference.getWoWearableDialogCounter() + 1)
            interactionListener?.onWorkoutStart(null)
            dismiss()
        }
    }

    private fun setupGoogleFitView(isWorkoutStarting: Boolean) {
        Visibility(true, cta1)
        // The Google Fit view has a single action, so the second button stays hidden whether the
        // workout is starting or stopping.
        Visibility(false, cta2)
        ivWearable.setImageResource(R.drawable.google_fit_wearable_image)
        titleText.text = if (isWorkoutStarting) {
            getString(R.string.startWoWearableTitle, getString(R.string.googleFit))
        } else {
            getString(R.string.stopWoWearableTitle, getString(R.string.googleFit))
        }
        descTv.text = addRequiredSpan(
            if (isWorkoutStarting)
                getString(R.string.startWoWearableDescriptionWatch, getString(R.string.descriptionFirstBoldParam), getString(R.string.descriptionSecondBoldParam), getString(R.string.googleFit))
            else
                getString(R.string.stopWoWearableDescriptionWatch, getString(R.string.googleFit), getString(R.string.descriptionFirstBoldParam), getString(R.string.descriptionSecondBoldParam)), true
        )
        cta1.text = if (isWorkoutStarting) {
            getString(R.string.startWOButton)
        } else {
            getString(R.string.continueButton)
        }
        cta1.setSafeOnClickListener {
            if (isWorkoutStarting) {
                interactionListener?.onWorkoutStart(FitnessTracker.GOOGLE_FIT)
            } else {
                interactionListener?.onWorkoutStop(FitnessTracker.GOOGLE_FIT)
            }
            // Dismisses after both start and stop, so the sheet always closes after one click.
            dismiss()
        }
    }

    private fun setupFitbitView(isWorkoutStarting: Boolean) {
        // Checked once when the view is built. The buttons and click handlers use this snapshot,
        // not a fresh check.
        val isFbAppInstalled = isFitbitInstalled()
        if (isFbAppInstalled) {
            Visibility(true, cta1)
            // The second button shows only when stopping with the app installed. Starting gives
            // one start button. Stopping without the app gives one continue button that stops the
            // workout.
            Visibility(!isWorkoutStarting, cta2)
        } else {
            Visibility(true, cta1)
            Visibility(false, cta2)
        }
        ivWearable.setImageResource(R.drawable.other_wearable_image)
        titleText.text = if (isWorkoutStarting) {
            getString(R.string.startWoWearableTitle, getString(R.string.fitbit))
        } else {
            getString(R.string.stopWoWearableTitle, getString(R.string.fitbit))
        }
        descTv.text = addRequiredSpan(
            if (isWorkoutStarting)
                getString(R.string.startWoWearableDescriptionFitbit, getString(R.string.descriptionFirstBoldParam), getString(R.string.descriptionSecondBoldParam), getString(R.string.fitbit))
            else
                getString(R.string.stopWoWearableDescriptionFitbit, getString(R.string.fitbit), getString(R.string.descriptionFirstBoldParam), getString(R.string.descriptionSecondBoldParam)), true
        )

        cta1.text = if (isWorkoutStarting) {
            getString(R.string.startWOButton)
        } else {
            if (isFbAppInstalled) {
                getString(R.string.openFitbitButton)
            } else {
                getString(R.string.continueButton)
            }
        }
        // Set in every case, but it is only seen when the second button is visible, which is when
        // stopping with the app installed.
        cta2.text = getString(R.string.continueButton)
        cta1.setSafeOnClickListener {
            if (isWorkoutStarting) {
                interactionListener?.onWorkoutStart(FitnessTracker.FITBIT)
                dismiss()
            } else {
                if (isFbAppInstalled) {
                    // Requests a sync and leaves the sheet open, so the user can still press the
                    // second button to stop the workout.
                    interactionListener?.onFitbitSync()
                } else {
                    interactionListener?.onWorkoutStop(FitnessTracker.FITBIT)
                    dismiss()
                }
            }
        }
        cta2.setSafeOnClickListener {
            interactionListener?.onWorkoutStop(FitnessTracker.FITBIT)
            dismiss()
        }
    }

    /**
     * Adds a bold span to the tracker names (and, with spanDataPoints, to the
     * description's bold params) at their first occurrence in the text.
     */
    private fun addRequiredSpan(value: String, spanDataPoints: Boolean = false): SpannableString {
        val typeface = ResourcesCompat.getFont(requireContext(), com.seltafen.fitness.R.font.montserratbold)
        val spannable = SpannableString(value)

        // Define terms to bold
        val termsToBold: MutableList<String> = mutableListOf(
            getString(R.string.googleFit),
            getString(R.string.fitbit)
        )

        if (spanDataPoints) {
            termsToBold.add(getString(R.string.descriptionFirstBoldParam))
            termsToBold.add(getString(R.string.descriptionSecondBoldParam))
        }

        for (term in termsToBold) {
            // Only the first occurrence of each term is bolded. A term that is missing is skipped,
            // and a null font skips all spans, returning plain text.
            val startIndex = value.indexOf(term)
            if (startIndex != -1 && typeface != null) {
                spannable.setSpan(
                    CustomTypefaceSpan("", typeface),
                    startIndex,
                    startIndex + term.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }
        return spannable
    }

    /**
     * Checks if the Fitbit package (com.fitbit.FitbitMobile) is present on the device.
     * Reports true when no activity is attached.
     */
    private fun isFitbitInstalled(): Boolean {
        val packageManager = activity?.packageManager
        if (packageManager != null) {
            try {
                // Only whether the call throws matters; the returned PackageInfo is discarded.
                packageManager.getPackageInfo("com.fitbit.FitbitMobile", PackageManager.GET_ACTIVITIES)
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }
        }
        return true
    }

    companion object {
        /**
         * These keys link newInstance to the reads in onViewCreated, so renaming one side alone
         * breaks the round trip.
         */
        const val KEY_ACTIVE_TRACKER = "active_tracker"
        const val KEY_WORKOUT_STATE = "workout_state"

        /**
         * Creates a new instance of the dialog with necessary arguments.
         * @param tracker The currently active fitness tracker (or null)
         * @param isWorkoutStarting True if the workout is starting, false if it is stopping
         */
        fun newInstance(tracker: FitnessTracker?, isWorkoutStarting: Boolean = true): WearableDialogFragment {
            return WearableDialogFragment().apply {
                arguments = Bundle().apply {
                    // A null tracker is stored as null, and onViewCreated then shows the
                    // no-tracker view.
                    putSerializable(KEY_ACTIVE_TRACKER, tracker)
                    putBoolean(KEY_WORKOUT_STATE, isWorkoutStarting)
                }
            }
        }
    }
}
