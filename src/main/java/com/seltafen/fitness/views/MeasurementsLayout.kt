/*
 * Builds a vertical form of measurement input rows inside a ConstraintLayout. Each addItem() call
 * inflates one row, fills its label, value and unit, and decides whether the body-fat helper
 * button shows. It then appends the row and constrains it beneath the previous child, so rows
 * appear in call order. The caller keeps the returned row to read or change its value later.
 */
package com.seltafen.fitness.views

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.seltafen.fitness.R
import com.seltafen.repository.components.MeasurementWrap
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.data.SUBTYPES

class MeasurementsLayout : ConstraintLayout {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context, attrs, defStyleAttr
    )

    fun addItem(
        measurement: MeasurementWrap,
        value: String,
        listener: OnClickListener,
        isEditable: Boolean
    ): View {
        val layoutInflater = LayoutInflater.from(context)
        // Inflated with no parent so that addView below decides where it goes. A freshly generated
        // id is needed because the ConstraintSet calls refer to rows by id.
        val view = layoutInflater.inflate(R.layout.cell_form_user_input, null, false)
        view.id = generateViewId()
        // Only an explicit optional == false marks a field as required; a missing template is
        // treated as optional.
        if (measurement.measurementTemplate?.optional == false) {
            // Required field: key name followed by a red asterisk
            val keyName = "${measurement.tag?.valueOf(measurement.key)} *"
            val text = SpannableString(keyName)
            // Colours only the last character red: for "Weight *", of length 8, the span runs from
            // 7 to 8 and covers the asterisk.
            text.setSpan(
                    ForegroundColorSpan(Color.RED),
                    Math.max(0, keyName.length - 1),
                    Math.max(0, keyName.length),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view.findViewById<TextView>(R.id.tvKeyName)
                .setText(text)
        } else {
            view.findViewById<TextView>(R.id.tvKeyName)
                    .setText(
                            measurement.tag?.valueOf(measurement.key)?:""
                    )
        }
        view.findViewById<EditText>(R.id.etValueText).isEnabled = isEditable
        view.findViewById<EditText>(R.id.etValueText).setText(value)
        view.findViewById<TextView>(R.id.tvConcatText).setText(measurement.unit().unit)

        // The button appears only when the trainer has not disabled body fat (a missing trainer or
        // flag counts as enabled), the key matches the body-fat subtype ignoring case, and the row
        // is editable. Clicks go to the caller's listener.
        if (TrainerRepository.getTrainer()?.trainer?.features?.bodyFatDisabled != true
            && measurement.key.equals(
                SUBTYPES.BODY_FAT.value,
                true
            ) && isEditable
        ) {
            view.findViewById<ImageView>(R.id.ivValueButton).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.ivValueButton).setOnClickListener(listener)
        } else {
            view.findViewById<ImageView>(R.id.ivValueButton).visibility = View.GONE
        }
        addView(view)
        // The new row is already the last child, so childCount - 2 is the row before it. Cloning
        // the current layout keeps every earlier row's constraints when applyTo rewrites them.
        if (childCount > 1) {
            val prevView = getChildAt(childCount - 2)

            val constraintSet = ConstraintSet()
            constraintSet.clone(this)
            constraintSet.connect(view.id, ConstraintSet.TOP, prevView.id, ConstraintSet.BOTTOM)
            constraintSet.connect(view.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

            constraintSet.applyTo(this)
        } else {
            // The first row gets only a right anchor and no top constraint, so it sits at the
            // layout's top edge.
            val constraintSet = ConstraintSet()
            constraintSet.clone(this)
            constraintSet.connect(view.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

            constraintSet.applyTo(this)
        }
        return view
    }
}
