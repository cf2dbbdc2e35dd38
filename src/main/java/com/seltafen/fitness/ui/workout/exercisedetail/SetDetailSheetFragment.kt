/*
 * Shows a bottom sheet with a title and a note for one set. Everything it shows comes from
 * arguments that instance() stores. The title is a prefix followed by the set number. The prefix
 * is chosen by the exercise group type's segment config: the type's localized name, a set or round
 * word, or both.
 */
package com.seltafen.fitness.ui.workout.exercisedetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.repository.data.ExerciseTypeWo
import com.seltafen.repository.data.SegmentConfig
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SetDetailSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_set_detail_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bundle.getString with a default returns "" both when the key is missing and when a null
        // note was stored, and instance() always stores the key.
        val note = arguments?.getString(KEY_NOTE, "")
        // The default of 1 applies only when the key is absent, since instance() always puts an
        // Int.
        val setNumber = arguments?.getInt(KEY_SET_NO, 1)
        val groupType = arguments?.getString(KEY_EXERCISE_GROUP_TYPE)
        // For example, set number 3 with a prefix of "Set" gives the title "Set 3". With no group
        // type, the localized "set" string itself is passed in as the type.
        requireView().findViewById<AppCompatTextView>(R.id.titleText).text =
                "${prefixText(groupType ?: getString(com.seltafen.fitness.ui.R.string.set))} $setNumber"
        requireView().findViewById<AppCompatTextView>(R.id.noteTv).text = note
    }

    private fun prefixText(type: String): String {
        // The base word is the "set" string when the config marks the segment as a set. Otherwise
        // it is the singular quantity of the rounds plural.
        val tempPrefix = if (ExerciseTypeWo.from(type)?.segmentConfig()?.isSet() == true) {
            getString(com.seltafen.fitness.ui.R.string.set)
        } else {
            requireContext().resources.getQuantityString(R.plurals.rounds, 1)
        }
        // If from() returns null for the type, the prefix is null and the else branch falls back
        // to the base word.
        return when (ExerciseTypeWo.from(type)?.segmentConfig()?.prefix) {
            // The type's own name is looked up under the key "type_" plus the raw type. A missing
            // entry or a missing context gives an empty prefix, which leaves the title as a
            // leading space and the number.
            SegmentConfig.Prefix.ONLY_SELF.v -> {
                context?.let {
                    it.keyToString(
                            "type_$type"
                    )?.capitalize()
                } ?: ""
            }
            SegmentConfig.Prefix.ONLY_TYPE.v -> tempPrefix
            // Both parts are joined by a space, with the name first, and the base word is
            // capitalized here but not in ONLY_TYPE.
            SegmentConfig.Prefix.BOTH.v -> {
                "${context?.let { it.keyToString("type_$type")?.capitalize() } ?: ""} ${tempPrefix.capitalize()}"
            }
            else -> tempPrefix
        }
    }

    companion object {
        const val KEY_EXERCISE_PATH = "key_exercise_path"
        const val KEY_EXERCISE_GROUP_TYPE = "key_exercise_group_type"
        const val KEY_NOTE = "key_note"
        const val KEY_SET_NO = "key_set_number"

        fun instance(
            note: String?, setNo: Int, exPath: String, groupType: String?
        ): SetDetailSheetFragment {
            return SetDetailSheetFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_EXERCISE_PATH, exPath)
                    putString(KEY_EXERCISE_GROUP_TYPE, groupType)
                    putString(KEY_NOTE, note)
                    putInt(KEY_SET_NO, setNo)
                }
            }
        }
    }
}
