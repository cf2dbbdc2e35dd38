/*
 * Adapter delegate that turns each UserInputCell into a form row: a label with a red asterisk when
 * required, a value field, a units label and a separator. A full bind copies the cell's text,
 * hint, input type, filters, colours and visibility into the row. It also wires listeners that
 * write edits back into the cell and report taps, Enter presses and text changes to the optional
 * FormCellListener. A rebind that carries a payload skips all of that and only refreshes the units
 * label.
 */
package com.seltafen.fitness.ui.genericDelegates

import android.app.Activity
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.support.extension.toggleVisibility
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.fitness.ui.sequencelayout.toPx
import com.seltafen.fitness.ui.views.DecimalDigitsInputFilter
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_form_user_input.view.*

class CellFormInputDelegate(private val clickListener: FormCellListener?) : AbsListItemAdapterDelegate<UserInputCell, Cell, CellFormInputDelegate.CellFormInputViewHolder>() {

    // All rows share the same optional listener, and callbacks read adapterPosition when the event
    // fires, not when bind ran.
    class CellFormInputViewHolder(itemView: View, val clickListener: FormCellListener?) : RecyclerView.ViewHolder(itemView) {

        fun bind(userInputCell: UserInputCell) {
            itemView.separatorView.toggleVisibility(!userInputCell.hideSeparator)
            // The calculate button shows only on the body-fat row, matched ignoring case (a key of
            // "body_fat" qualifies), and only when the cell enables it; every other row hides it
            // with GONE.
            if (userInputCell.firestoreKey.equals(BODY_FAT_CONST, true) && userInputCell.isCalculateValueButtonVisible) {
                itemView.ivValueButton.visibility = View.VISIBLE
                itemView.ivValueButton.setOnClickListener {
                    clickListener?.onImageClicked(cell = userInputCell)
                }
            } else {
                itemView.ivValueButton.visibility = View.GONE
            }
            if (userInputCell.isLastElement) {
                // On the last row the keyboard's editor action closes the keyboard and drops
                // focus, and returning true consumes the action.
                itemView.etValueText.setOnEditorActionListener { v, _, _ ->
                    KeyboardUtil.hideKeyboard(v.context as? Activity)
                    itemView.clearFocus()
                    return@setOnEditorActionListener true
                }
            } else {
                // Rows that are not last get their separator indented on the left by 15.toPx().
                var params = itemView.separatorView.layoutParams as ConstraintLayout.LayoutParams
                params.setMargins(15.toPx(), 0, 0, 0)
                itemView.separatorView.layoutParams = params
            }
            if (userInputCell.showError) {
                itemView.separatorView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorRed))
                itemView.etValueText.setHintTextColor(ContextCompat.getColor(itemView.context, R.color.colorRed))
            }
            // The date row is not focusable in touch mode, so a tap reaches the click listener
            // below instead of only moving focus and raising the keyboard.
            itemView.etValueText.isFocusableInTouchMode = (userInputCell.key != itemView.context.getString(R.string.date))
            itemView.etValueText.isFocusableInTouchMode = (userInputCell.key != itemView.context.getString(R.string.date))
            if (userInputCell.isOptional == false) {
                var labelText = userInputCell.key + " *"
                var spannable = SpannableString(labelText)

                // Only the final character, the asterisk, is coloured: for key "Weight" the label
                // "Weight *" has length 8, so the span covers 7 to 8, and Math.max keeps both ends
                // non-negative.
                spannable.setSpan(ForegroundColorSpan(Color.RED), Math.max(0, labelText.length - 1), Math.max(0, labelText.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                itemView.tvKeyName.text = spannable
            } else {
                itemView.tvKeyName.text = userInputCell.key
            }

            // The test is exact equality, so a type with extra flags, such as the number class
            // with the decimal flag, takes this branch with a 100-character cap and the
            // decimal-digit filter. Only plain TYPE_CLASS_NUMBER gets the 10-character cap.
            if (userInputCell.textInputType != InputType.TYPE_CLASS_NUMBER) {
                itemView.etValueText.filters = arrayOf<InputFilter>(LengthFilter(100), DecimalDigitsInputFilter(userInputCell.numberOfDecimals))
            } else {
                itemView.etValueText.filters = arrayOf<InputFilter>(LengthFilter(10))
            }
            itemView.etValueText.setOnKeyListener { _, keyCode, event ->
                if ((event?.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    clickListener?.onKeyboardNextClicked(adapterPosition, userInputCell)
                    return@setOnKeyListener true
                }
                false
            }


            // The tag is set before setText so that watchers added in earlier binds of this
            // recycled view already compare against the new cell and ignore the text being loaded.
            itemView.etValueText.tag = userInputCell
            itemView.etValueText.hint = userInputCell.valueHint
            itemView.etValueText.setText(userInputCell.value)
            itemView.tvConcatText.text = userInputCell.units
            itemView.etValueText.inputType = userInputCell.textInputType

            itemView.etValueText.isEnabled = userInputCell.etEnabled

            if (userInputCell.etEnabled) {
                itemView.etValueText.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        s?.let {
                            // Only react while the field is still bound to this cell
                            if (itemView.etValueText.tag == userInputCell) {
                                // Storing the text in the cell lets a later rebind restore it
                                // through setText above.
                                userInputCell.value = it.toString()
                                clickListener?.onTextChange(s.toString(), userInputCell)

                                // Typing returns the error colours to their defaults, but
                                // showError itself is left unchanged.
                                if (userInputCell.showError) {
                                    itemView.separatorView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.bottom_view_color))
                                    itemView.etValueText.setHintTextColor(ContextCompat.getColor(itemView.context, R.color.hint_default_color))
                                }
                            }
                        }
                    }
                })
            }

            if (!userInputCell.etEnabled) {
                var textColor = itemView.context.resources.getColor(R.color.text_disable_color)
                itemView.tvConcatText.setTextColor(textColor)
                itemView.etValueText.setTextColor(textColor)
            } else {
                var textColor = itemView.context.resources.getColor(R.color.black)
                itemView.tvConcatText.setTextColor(textColor)
                itemView.etValueText.setTextColor(textColor)
            }


            // Reports the field's current text and the row's position at the moment of the tap.
            itemView.etValueText.setOnClickListener {
                clickListener?.onItemClick(itemView.etValueText.text.toString(), userInputCell, adapterPosition)

            }

            itemView.tvConcatText.setOnClickListener {
                itemView.etValueText.requestFocus()
                KeyboardUtil.showKeyboard(it.context as? Activity)
            }
            // Hidden cells stay in the list, but their row is laid out as GONE.
            itemView.visibility = if (!userInputCell.isCellVisible) View.GONE else View.VISIBLE
        }
    }


    override fun onBindViewHolder(item: UserInputCell, holder: CellFormInputViewHolder, payloads: MutableList<Any>) {
        // Any payload skips the full bind: only the first one is read, cast to MyPayload, and its
        // inputType is shown in the units label.
        if (!payloads.isEmpty() && payloads.size > 0) {
            val potentialChangedData = payloads[0] as MyPayload
            holder.itemView.tvConcatText.text = potentialChangedData.inputType
        } else {
            holder.bind(item)
        }
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int) = item is UserInputCell

    override fun onCreateViewHolder(parent: ViewGroup) = CellFormInputViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_form_user_input, parent, false), clickListener)

}

/**
 * Compared ignoring case with firestoreKey to decide which row offers the calculate button.
 */
const val BODY_FAT_CONST = "Body_Fat"
