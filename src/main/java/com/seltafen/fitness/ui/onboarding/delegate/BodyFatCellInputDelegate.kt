/*
 * Renders each UserInputCell in a RecyclerView as a labelled text field with a units label, an
 * optional image button and a separator line. The delegate claims every UserInputCell and inflates
 * cell_body_fat_user_input. On a full bind the holder copies the cell's value, hint, units, input
 * type and enabled state into the views. It also wires listeners that report typing, Enter
 * presses, taps and image taps back to the FormCellListener. Typing writes straight into the
 * cell's value, so the list item stays in step with what is on screen, and a payload update only
 * rewrites the units label.
 */
package com.seltafen.fitness.ui.onboarding.delegate

import android.app.Activity
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.support.extension.toggleVisibility
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.fitness.ui.genericDelegates.FormCellListener
import com.seltafen.fitness.ui.sequencelayout.toPx
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_body_fat_user_input.view.*

class BodyFatCellInputDelegate(private val clickListener: FormCellListener?) :
    AbsListItemAdapterDelegate<UserInputCell, Cell, BodyFatCellInputDelegate.CellFormInputViewHolder>() {
    // Matches every UserInputCell regardless of its key, so all input cells in the list go through
    // this delegate, not only body fat ones.
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is UserInputCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): CellFormInputViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // The layout is inflated with attachToRoot false because the RecyclerView attaches item
        // views itself.
        return CellFormInputViewHolder(
            inflater.inflate(
                R.layout.cell_body_fat_user_input,
                parent,
                false
            ), clickListener
        )
    }

    override fun onBindViewHolder(
        item: UserInputCell,
        holder: CellFormInputViewHolder,
        payloads: MutableList<Any>
    ) {
        // A non-empty payload list means a partial update: only the first payload is read, as a
        // MyPayload, and its inputType string replaces the units label text. Every other view
        // keeps its last bound state, and a payload of any other type makes the cast throw.
        if (payloads.isNotEmpty()) {
            if (payloads.size > 0) {
                val payload = payloads[0] as MyPayload
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvConcatText).text =
                    payload.inputType
            }
        } else {
            holder.bind(item)
        }
    }

    class CellFormInputViewHolder(itemView: View, private val clickListener: FormCellListener?) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the watcher added by the last bind, so the next bind on this recycled holder can
         * detach it before loading new text.
         */
        private var textWatcher: TextWatcher? = null

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        fun bind(userInputCell: UserInputCell) {
            itemView.apply {
                separatorView.toggleVisibility(!userInputCell.hideSeparator)

                // The image button shows only when firestoreKey equals BODY_FAT_CONST ignoring
                // case, so "body_fat" matches too; any other key hides it with GONE.
                if (userInputCell.firestoreKey.equals(
                        BODY_FAT_CONST,
                        true
                    )
                ) {
                    ivValueButton.visibility = View.VISIBLE
                    ivValueButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            clickListener?.onImageClicked(userInputCell)
                        }
                    })
                } else ivValueButton.visibility = View.GONE

                // On the last cell the keyboard action hides the keyboard, clears focus and
                // consumes the event. Every other cell instead gets a 15 dp left margin on its
                // separator.
                if (userInputCell.isLastElement) {
                    etValueText.setOnEditorActionListener { v, actionId, event ->
                        KeyboardUtil.hideKeyboard(v.context as? Activity)
                        clearFocus()
                        return@setOnEditorActionListener true
                    }
                } else {
                    val params = separatorView.layoutParams as ConstraintLayout.LayoutParams
                    params.setMargins(15.toPx(), 0, 0, 0)
                    separatorView.layoutParams = params
                }
                // Error state turns the separator and the hint red. The watcher below switches
                // them back to default colors once text is typed.
                if (userInputCell.showError) {
                    separatorView.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorRed
                        )
                    )
                    etValueText.setHintTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorRed
                        )
                    )
                }
                // Date cells cannot take focus from a touch, so a tap reaches the click listener
                // set further down instead of starting in-place editing.
                etValueText.isFocusableInTouchMode = userInputCell.key != context.getString(
                    R.string.date
                )
                etValueText.isFocusableInTouchMode = userInputCell.key != context.getString(
                    R.string.date
                )

                tvKeyName.text = userInputCell.key
                etValueText.setHint(userInputCell.valueHint)
                // The old watcher must be detached before setText. Otherwise loading this cell's
                // text would fire the old watcher and overwrite the previous cell's value with it.
                textWatcher?.let { etValueText.removeTextChangedListener(it) }
                etValueText.setText(userInputCell.value)
                tvConcatText.text = userInputCell.units
                etValueText.inputType = userInputCell.textInputType
                etValueText.isEnabled = userInputCell.etEnabled
                // Disabled cells grey out both the value and the units, and enabled cells reset
                // both to black, so a recycled holder never keeps the wrong color.
                if (!userInputCell.etEnabled) {
                    val disableColor = itemView.context.resources.getColor(
                        R.color.text_disable_color
                    )
                    tvConcatText.setTextColor(disableColor)
                    etValueText.setTextColor(disableColor)
                } else {
                    val black = itemView.context.resources.getColor(
                        R.color.black
                    )
                    tvConcatText.setTextColor(black)
                    etValueText.setTextColor(black)
                }


                // Only an input type exactly equal to TYPE_CLASS_NUMBER gets the 10-character cap.
                // For example, TYPE_CLASS_NUMBER combined with TYPE_NUMBER_FLAG_DECIMAL is a
                // different int, so it falls into the 100-character branch with all text types.
                if (userInputCell.textInputType != InputType.TYPE_CLASS_NUMBER)
                    etValueText.filters = arrayOf(InputFilter.LengthFilter(100))
                else
                    etValueText.filters = arrayOf(InputFilter.LengthFilter(10))
                etValueText.setOnKeyListener(object : View.OnKeyListener {
                    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                        // Only the key-down of ENTER is forwarded, with the holder's current
                        // adapterPosition, and it is consumed. Every other key returns false so
                        // the field handles it normally.
                        if (event?.action == KeyEvent.ACTION_DOWN) {
                            when (keyCode) {
                                KeyEvent.KEYCODE_ENTER -> {
                                    clickListener?.onKeyboardNextClicked(
                                        adapterPosition,
                                        userInputCell
                                    )
                                    return true
                                }
                            }
                        }
                        return false
                    }
                })

                // The previous bind's watcher is removed above, so a recycled holder keeps only
                // the watcher for its current cell.
                val watcher = object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {

                    }

                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {

                    }

                    // Each change is saved into the cell and reported to the listener. When the
                    // cell is in error and the text is non-empty, the default colors come back,
                    // but showError itself stays set, so the next bind paints the field red again.
                    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                        if (text != null) {
                            userInputCell.value = text.toString()
                            clickListener?.onTextChange(text.toString(), userInputCell)
                            val length = text.length
                            if (userInputCell.showError && length > 0) {
                                separatorView.setBackgroundColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.bottom_view_color
                                    )
                                )
                                etValueText.setHintTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.hint_default_color
                                    )
                                )
                            }
                        }
                    }
                }
                // Stored so that the next bind removes exactly this watcher.
                textWatcher = watcher
                etValueText.addTextChangedListener(watcher)

                // A tap on the field reports the current text, the cell and the adapter position
                // at tap time.
                etValueText.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        clickListener?.onItemClick(
                            etValueText.text.toString(),
                            userInputCell,
                            adapterPosition
                        )
                    }
                })

                // A tap on the units label moves focus into the field and opens the keyboard, so
                // the whole row acts as one input.
                tvConcatText.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        etValueText.requestFocus()
                        view?.let {
                            KeyboardUtil.showKeyboard(it.context as? Activity)
                        }
                    }
                })
                // Hidden cells use GONE, so they take no space yet still hold their adapter
                // position.
                this.visibility = if (userInputCell.isCellVisible) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }
}

/**
 * Compared ignoring case against each cell's firestoreKey to decide whether the image button
 * appears.
 */
const val BODY_FAT_CONST = "Body_Fat"
