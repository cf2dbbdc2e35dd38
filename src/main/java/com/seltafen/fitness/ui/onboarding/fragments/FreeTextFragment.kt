/*
 * Runs one onboarding step that collects a single free-text answer. viewInitialization reads the
 * step index from the arguments and fetches that step's data model. It then shows either the
 * single-line field (email and name subtypes) or the multi-line card (the none subtype),
 * prefilling any stored value. Every text change tells the hosting activity whether the field is
 * non-empty. saveDataToFirestore checks the field for the current subtype, writes the answer
 * through the shared view model and then asks the activity to advance; if the check fails it only
 * shows a toast. The activity must implement OnDataSelected and OnDataUpdated, or the casts throw
 * ClassCastException.
 */
package com.seltafen.fitness.ui.onboarding.fragments

import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataSelected
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataUpdated
import com.seltafen.fitness.modules.profile.onboarding.view.stepAbstractfragments.AbstractFreeTextFragment
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.support.extension.onTextChanged
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.support.utils.isValidMail

class FreeTextFragment : AbstractFreeTextFragment() {
    override fun getLayoutRes(): Int = R.layout.fragment_free_text

    companion object {
        /**
         * Stores the index and skip flag in the arguments Bundle under the keys that
         * viewInitialization and finalizeKeyboardState read back, so both survive fragment
         * recreation.
         */
        fun newInstance(currentFragmentIndex: Int, isSkipping: Boolean = false): FreeTextFragment {
            val fragment = FreeTextFragment()
            val args = Bundle()
            args.putInt("currentFragmentIndex", currentFragmentIndex)
            args.putBoolean("is_skipping", isSkipping)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Nullable because the arguments may be absent; it is set from them in viewInitialization.
     */
    private var currentFragmentIndex: Int? = 0
    private var freeTextData: OnBoardingViewModel.OnBoardingDataModel? = null
    /**
     * Reused buffer, cleared before each save so it holds exactly one string when passed to the
     * view model.
     */
    private val value = ArrayList<String>()
    private var isSkipping: Boolean = false

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // Without arguments the index and freeTextData become null, no branch of the when below
        // matches, and both fields keep the layout's default visibility.
        currentFragmentIndex = arguments?.getInt("currentFragmentIndex", 0)
        freeTextData = currentFragmentIndex?.let { getData(it) }

        requireView().findViewById<AppCompatTextView>(R.id.tvHeader).text = freeTextData?.title
        (activity as OnDataSelected).onDataSelected(false)
        when (freeTextData?.subType) {
            PROSUBTYPES.EMAIL.value -> {
                requireView().findViewById<CardView>(R.id.cvFree).visibility = View.GONE
                requireView().findViewById<AppCompatEditText>(R.id.etSingleLine).visibility = View.VISIBLE
                requireView().findViewById<AppCompatEditText>(R.id.etSingleLine).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                // Any non-null stored value, even an empty one, is prefilled and reported as
                // selected, unlike the multi-line branch, which requires a non-empty value.
                if (freeTextData?.value != null) {
                    requireView().findViewById<AppCompatEditText>(R.id.etSingleLine)
                        .setText(freeTextData?.value)
                    (activity as OnDataSelected).onDataSelected(true)
                }
                requireView().findViewById<AppCompatEditText>(R.id.etSingleLine).requestFocus()
                // Reports emptiness only; the email format is checked later, in
                // saveDataToFirestore.
                requireView().findViewById<AppCompatEditText>(R.id.etSingleLine).onTextChanged {
                    (activity as OnDataSelected).onDataSelected(it.isNotEmpty())
                }
            }

            PROSUBTYPES.NAME.value -> {
                requireView().findViewById<CardView>(R.id.cvFree).visibility = View.GONE
                requireView().findViewById<AppCompatEditText>(R.id.etSingleLine).visibility = View.VISIBLE
                // CAP_WORDS asks the keyboard to capitalize the first letter of each word.
                requireView().findViewById<AppCompatEditText>(R.id.etSingleLine).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                if (freeTextData?.value != null) {
                    requireView().findViewById<AppCompatEditText>(R.id.etSingleLine)
                        .setText(freeTextData?.value)
                    (activity as OnDataSelected).onDataSelected(true)
                }
                requireView().findViewById<AppCompatEditText>(R.id.etSingleLine).requestFocus()
                requireView().findViewById<AppCompatEditText>(R.id.etSingleLine).onTextChanged {
                    (activity as OnDataSelected).onDataSelected(it.isNotEmpty())
                }
            }

            PROSUBTYPES.NONE.value -> {
                requireView().findViewById<CardView>(R.id.cvFree).visibility = View.VISIBLE
                requireView().findViewById<AppCompatEditText>(R.id.etSingleLine).visibility = View.GONE
                if (freeTextData?.value?.isNotEmpty() == true) {
                    requireView().findViewById<AppCompatEditText>(R.id.etFree).setText(freeTextData?.value)
                    (activity as OnDataSelected).onDataSelected(true)
                }
                requireView().findViewById<AppCompatEditText>(R.id.etFree).requestFocus()
                requireView().findViewById<AppCompatEditText>(R.id.etFree).onTextChanged {
                    (activity as OnDataSelected).onDataSelected(it.isNotEmpty())
                }
            }
        }

        // Runs after the branch has requested focus, so the keyboard opens on the field that is
        // shown.
        finalizeKeyboardState()
    }

    private fun finalizeKeyboardState() {
        // Read the skip flag if present
        isSkipping = arguments?.getBoolean("is_skipping", false) ?: false
        // Removing the flag makes it one-shot: a later call on this same instance reads the
        // default false and shows the keyboard.
        arguments?.remove("is_skipping")
        if (!isSkipping) {
            // Mirrors the subtype choice in viewInitialization; a null or unknown subtype falls
            // through to etFree.
            val editTextId = when (freeTextData?.subType) {
                PROSUBTYPES.EMAIL.value -> R.id.etSingleLine
                PROSUBTYPES.NAME.value -> R.id.etSingleLine
                else -> R.id.etFree
            }
            KeyboardUtil.showKeyboard(requireView().findViewById<AppCompatEditText>(editTextId))
        }
    }

    fun saveDataToFirestore() {
        when (freeTextData?.subType) {
            PROSUBTYPES.EMAIL.value -> {
                // Both checks must pass: the trimmed text is non-empty, and isValidMail accepts
                // the untrimmed text. For example, "   " fails the first check.
                if (requireView().findViewById<AppCompatEditText>(R.id.etSingleLine).text.toString()
                        .trim().isNotEmpty() &&
                    requireView().findViewById<AppCompatEditText>(R.id.etSingleLine).text.toString()
                        .isValidMail()
                ) {
                    value.clear()
                    value.add(requireView().findViewById<AppCompatEditText>(R.id.etSingleLine).text.toString())
                    // The !! throws NullPointerException if the step model has no id.
                    viewModel.saveOnboardingValuesToFirestore(freeTextData?.id!!, value)
                    // The email is also written as a profile value, keyed by the subtype value.
                    viewModel.saveProfileValuesInFirestore(
                        PROSUBTYPES.EMAIL.value,
                        requireView().findViewById<AppCompatEditText>(R.id.etSingleLine).text.toString()
                    )
                    // Advances only after both saves have been requested.
                    startNext()
                } else {
                    // On failure the fragment stays on this step and saves nothing.
                    showToast(getString(com.seltafen.fitness.ui.R.string.emailIncorrectMessage))
                }
            }

            PROSUBTYPES.NAME.value -> {
                if (requireView().findViewById<AppCompatEditText>(R.id.etSingleLine).text.toString()
                        .trim().isNotEmpty()
                ) {
                    value.clear()
                    value.add(requireView().findViewById<AppCompatEditText>(R.id.etSingleLine).text.toString())
                    // The name is saved untrimmed, even though the emptiness check trims it.
                    viewModel.saveOnboardingValuesToFirestore(freeTextData?.id!!, value)
                    viewModel.saveProfileValuesInFirestore(
                        PROSUBTYPES.NAME.value,
                        requireView().findViewById<AppCompatEditText>(R.id.etSingleLine).text.toString()
                    )
                    startNext()
                } else {
                    showToast(getString(R.string.please_enter_a_valid_name))
                }
            }

            // The free-text answer is written only as an onboarding value, with no profile entry.
            PROSUBTYPES.NONE.value -> {
                if (requireView().findViewById<AppCompatEditText>(R.id.etFree).text.toString()
                        .trim().isNotEmpty()
                ) {
                    value.clear()
                    value.add(requireView().findViewById<AppCompatEditText>(R.id.etFree).text.toString())
                    viewModel.saveOnboardingValuesToFirestore(freeTextData?.id!!, value)
                    startNext()
                } else {
                    showToast(getString(R.string.please_enter_something))
                }
            }
        }
    }

    /**
     * Hands navigation to the activity, which must implement OnDataUpdated.
     */
    private fun startNext() {
        (activity as OnDataUpdated).setOnDataUpdated()
    }
}
