/*
 * Renders a UserInputCellSpinner row in a RecyclerView through the AdapterDelegates library. The
 * delegate matches the cell type, inflates the layout and passes every bind to the view holder,
 * ignoring payloads. On each bind the holder rebuilds the spinner adapter from the cell's
 * spinnerList, restores the text, selection, error colours and divider margin, then attaches new
 * listeners. User input flows back two ways: a spinner selection writes value and calls
 * clickListener and formCellListener, while typing writes spinnerTextValue and calls
 * formCellListener. The holder keeps its last TextWatcher so that a recycled view can detach it
 * before it is bound to another cell.
 */
package com.seltafen.fitness.ui.genericDelegates

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.support.extension.toggleVisibility
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericCells.UserInputCellSpinner
import com.seltafen.fitness.ui.sequencelayout.toPx
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_form_input_spinner.view.*

class CellFormInputSpinnerDelegate(
    private val clickListener: ((String, Cell, Int) -> Unit),
    private val closeKeyboard: ((Cell) -> Unit)? = null,
    private val formCellListener: FormCellListener? = null
) : AbsListItemAdapterDelegate<UserInputCellSpinner, Cell, CellFormInputSpinnerDelegate.MealItemWithSpinnerViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is UserInputCellSpinner
    }

    // The holder gets the delegate's callbacks when it is created, so every cell later bound to it
    // shares the same listeners.
    override fun onCreateViewHolder(parent: ViewGroup): MealItemWithSpinnerViewHolder {
        return MealItemWithSpinnerViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_form_input_spinner, parent, false),
            clickListener,
            closeKeyboard,
            formCellListener
        )
    }

    // Payloads are ignored, so any partial update rebinds the whole row.
    override fun onBindViewHolder(
        item: UserInputCellSpinner,
        holder: MealItemWithSpinnerViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    class MealItemWithSpinnerViewHolder(
        itemView: View,
        private val clickListener: ((String, Cell, Int) -> Unit)?,
        private val closeKeyboard: ((Cell) -> Unit)? = null,
        private val formCellListener: FormCellListener?
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Watcher attached by the latest bind, kept so that the next bind on this recycled holder
         * can detach it.
         */
        private var textWatcher: TextWatcher? = null

        fun bind(userInputCellSpinner: UserInputCellSpinner) {
            // Detaching comes first because the setText calls below would otherwise fire the old
            // watcher, which would write the new cell's text into the previously bound cell.
            textWatcher?.let { itemView.etValueText.removeTextChangedListener(it) }
            //Set adapter for the spinner
            val spinnerAdapter = SimpleArrayAdapter(
                itemView.context,
                R.layout.spinner_item_text,
                userInputCellSpinner.spinnerList
            )
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)


            itemView.tvKeyName.text = userInputCellSpinner.key
            // A new adapter is built on every bind, so the spinner shows the current cell's
            // spinnerList rather than a recycled one.
            itemView.etValueSpinner.adapter = spinnerAdapter

            if (userInputCellSpinner.textVisibility) {
                itemView.etValueText.visibility = View.VISIBLE

                // An empty spinnerTextValue clears whatever text the recycled EditText already
                // held.
                if (userInputCellSpinner.spinnerTextValue.isNotEmpty()) {
                    itemView.etValueText.setText(userInputCellSpinner.spinnerTextValue)
                } else {
                    itemView.etValueText.setText("")
                }
            }

            itemView.etValueText.inputType = userInputCellSpinner.textInputType

            // The selection is restored only when value is set, by looking up the position of
            // value in spinnerList.
            if (!userInputCellSpinner.value.isNullOrEmpty()) {
                itemView.etValueSpinner.setSelection(
                    userInputCellSpinner.spinnerList.indexOf(
                        userInputCellSpinner.value ?: ""
                    )
                )
            }

            // Error styling paints the divider and hint red. The text watcher below switches them
            // back to the default colours on the first keystroke.
            if (userInputCellSpinner.showError) {
                itemView.bottomView.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorRed
                    )
                )
                itemView.etValueText.setHintTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorRed
                    )
                )
            }

            itemView.etValueText.toggleVisibility(userInputCellSpinner.textVisibility)
            itemView.etValueText.inputType = userInputCellSpinner.textInputType

            // Returning false leaves the touch unconsumed, so the spinner still opens its dropdown
            // after closeKeyboard has run.
            itemView.etValueSpinner.setOnTouchListener { _, _ ->
                closeKeyboard?.invoke(userInputCellSpinner)
                false
            }

            // Rows other than the last get their divider inset by 15.toPx() on the left.
            if (!userInputCellSpinner.lastCell) {
                val marginLayoutParams =
                    itemView.bottomView.layoutParams as ConstraintLayout.LayoutParams
                marginLayoutParams.setMargins(15.toPx(), 0, 0, 0)
                itemView.bottomView.layoutParams = marginLayoutParams
            }

            itemView.etValueText.toggleVisibility(userInputCellSpinner.textVisibility)
            itemView.etValueText.inputType = userInputCellSpinner.textInputType

            //Spinner changes
            itemView.etValueSpinner.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Every spinnerList entry equal to the selected item's string fires the
                        // callbacks, so a duplicate entry fires once per copy. For example, with
                        // the list ["A","B"], position 1 matches i = 1 and reports "B" with this
                        // holder's adapterPosition.
                        for (i in 0 until userInputCellSpinner.spinnerList.size) {
                            if (parent.getItemAtPosition(position).toString() == userInputCellSpinner.spinnerList[i]) {
                                // clickListener runs before value is updated, so it can still read
                                // the previous choice from the cell.
                                clickListener?.invoke(
                                    userInputCellSpinner.spinnerList[i],
                                    userInputCellSpinner,
                                    adapterPosition
                                )
                                userInputCellSpinner.value = userInputCellSpinner.spinnerList[i]
                                // A selection also reaches formCellListener through onTextChange,
                                // with empty text.
                                formCellListener?.onTextChange("", userInputCellSpinner)
                            }
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {
                        //Do nothing
                    }
                }

            //EditText changes
            val watcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    //Do nothing
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    //Do nothing
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // spinnerTextValue is written before the callback so the listener reads the
                    // new text from the cell. It is written again after the callback so the typed
                    // text is what remains in the cell.
                    userInputCellSpinner.spinnerTextValue = s?.toString() ?: ""
                    formCellListener?.onTextChange(s.toString(), userInputCellSpinner)
                    userInputCellSpinner.spinnerTextValue = s?.toString() ?: ""

                    // Typing clears the red error styling, but showError itself keeps its value.
                    if (userInputCellSpinner.showError) {
                        itemView.bottomView.setBackgroundColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.bottom_view_color
                            )
                        )
                        itemView.etValueText.setHintTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.hint_default_color
                            )
                        )
                    }
                }
            }
            // The watcher is added only after the text has been set above, so binding does not
            // report a change.
            textWatcher = watcher
            itemView.etValueText.addTextChangedListener(watcher)
        }
    }
}
