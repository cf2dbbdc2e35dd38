/*
 * Renders AddWaterCell rows in a RecyclerView through an adapter delegate, showing either an
 * editable number field or a read-only text value with a unit label. Each view holder owns one
 * EditTextListener, attached once when the holder is created, plus a per-bind TextWatcher that
 * bind swaps out on every call. Both watchers write typed text back into the bound cell's value,
 * so the cell, not the view, holds the entered state. For "Time" rows, tapping the value opens a
 * time picker that writes a formatted am/pm string into the same value.
 */
package unnamed

import android.app.TimePickerDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.home.cell.homeActivity.AddWaterCell
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.extension.roundTo
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.sequencelayout.toPx
import com.seltafen.repository.components.localUnit
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import com.phytgurl.app.R
import java.util.Calendar

class AddWaterDelegate : AbsListItemAdapterDelegate<AddWaterCell, Cell, AddWaterDelegate.CellFormInputViewHolder>() {

    /**
     * Each holder gets its own EditTextListener, so listener state is never shared between rows.
     */
    override fun onCreateViewHolder(parent: ViewGroup): CellFormInputViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.add_water_cell_view, parent, false)
        return CellFormInputViewHolder(view, EditTextListener())
    }

    /**
     * Only AddWaterCell items are claimed, and the generic types already guarantee
     * onBindViewHolder receives that type; payloads are ignored and every bind is a full rebind.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is AddWaterCell
    }

    override fun onBindViewHolder(item: AddWaterCell, holder: CellFormInputViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    class CellFormInputViewHolder(
        itemView: View,
        editTextListener: EditTextListener
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Attached once for the holder's lifetime and never removed, so it is registered before
         * any per-bind watcher and runs first on every text change.
         */
        init {
            itemView.findViewById<AppCompatEditText>(R.id.etValueText).addTextChangedListener(editTextListener)
        }

        var editTextListener: EditTextListener? = editTextListener

        /**
         * Remembers the watcher added by the last bind so the next bind can detach it before
         * calling setText.
         */
        private var bindWatcher: TextWatcher? = null

        fun bind(item: AddWaterCell) {

            val view = itemView
            // Removing the old watcher before any setText below stops the displayed value of the
            // new item from being written into the previous item.
            bindWatcher?.let { view.findViewById<AppCompatEditText>(R.id.etValueText).removeTextChangedListener(it) }
            // The margin and error colours are only set in these branches, never reset, so a
            // recycled view keeps whatever an earlier bind applied.
            if (!item.lastCell) {
                val bottomView = view.findViewById<View>(R.id.bottomView)
                val bottomViewParams = bottomView.layoutParams as ConstraintLayout.LayoutParams
                bottomViewParams.setMargins(15.toPx(), 0, 0, 0)
                view.findViewById<View>(R.id.bottomView).layoutParams = bottomViewParams
            }

            if (item.showError) {

                val bottomView = view.findViewById<View>(R.id.bottomView)
                bottomView.setBackgroundColor(
                    ContextCompat.getColor(
                        this.itemView.context,
                        R.color.colorRed
                    )
                )

                val editText = view.findViewById<AppCompatEditText>(R.id.etValueText)
                editText.setHintTextColor(
                    ContextCompat.getColor(
                        this.itemView.context,
                        R.color.colorRed
                    )
                )
            }
            val tvKey = view.findViewById<AppCompatTextView>(R.id.tvKeyName)
            tvKey.text = item.displayKey
            val tvUnit = view.findViewById<AppCompatTextView>(R.id.tvConcatText)
            tvUnit.text = item.units

            // INVISIBLE rather than GONE keeps both value views in the layout, so the row keeps
            // the same size in either mode.
            if (item.editTextVisible) {
                view.findViewById<AppCompatEditText>(R.id.etValueText).visibility = View.VISIBLE
                view.findViewById<AppCompatTextView>(R.id.tvValueText).visibility = View.INVISIBLE
                view.findViewById<AppCompatEditText>(R.id.etValueText).inputType =
                    item.textInputType
                view.findViewById<AppCompatEditText>(R.id.etValueText).isEnabled = item.etEnabled
                view.findViewById<AppCompatEditText>(R.id.etValueText).hint = item.valueHint
                if (!item.etEnabled) {
                    val textColor = view.context.resources.getColor(R.color.text_disable_color)
                    view.findViewById<AppCompatEditText>(R.id.etValueText).setTextColor(textColor)
                    view.findViewById<AppCompatTextView>(R.id.tvConcatText).setTextColor(textColor)
                } else {
                    val textColor = view.context.resources.getColor(R.color.black)
                    view.findViewById<AppCompatEditText>(R.id.etValueText).setTextColor(textColor)
                    view.findViewById<AppCompatTextView>(R.id.tvConcatText).setTextColor(textColor)
                }
                // This runs before setText, so the persistent listener already points at this
                // item. When etEnabled is true, the setText calls below write the displayed string
                // into item.value through that listener.
                editTextListener?.updatePosition(adapterPosition, item)
                if (item.key == "Time")
                    view.findViewById<AppCompatEditText>(R.id.etValueText).setText(item.value as String)
                else {
                    // Non-time values are stored as raw strings, then parsed and converted to
                    // "water" units with one decimal for display. An empty value leaves the field
                    // blank instead of being parsed.
                    if ((item.value as String).isNotEmpty())
                        view.findViewById<AppCompatEditText>(R.id.etValueText).setText(
                            (item.value as String).localeDouble().localUnit("water").format(1)
                        )
                    else
                        view.findViewById<AppCompatEditText>(R.id.etValueText).setText("")
                }
            } else {
                view.findViewById<AppCompatTextView>(R.id.tvValueText).visibility = View.VISIBLE
                view.findViewById<AppCompatEditText>(R.id.etValueText).visibility = View.INVISIBLE
                view.findViewById<AppCompatTextView>(R.id.tvValueText).text = item.value as String
            }

            // A new watcher is added on every bind and the previous one is removed at the start
            // of bind, so typing only writes into the item currently bound.
            val watcher = object :
                TextWatcher {
                // This runs after EditTextListener's raw copy. Typing "2" makes the listener store
                // "2", then this watcher overwrites it with "2.0". An empty field or "0" leaves
                // the listener's copy in place. Text that does not parse becomes 0.0 and is
                // likewise skipped here.
                override fun onTextChanged(character: CharSequence?, start: Int, before: Int, count: Int) {
                    // Only non-empty, non-zero numbers are stored back into the cell
                    val enteredValue: Double = character?.toString()?.toDoubleOrNull() ?: 0.0
                    if (character?.isEmpty() == true) {
                    } else if (enteredValue != 0.0) {
                        item.value = enteredValue.toString()
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

            }
            bindWatcher = watcher
            // Added only after the setText calls above, so binding itself never triggers this
            // watcher.
            itemView.findViewById<AppCompatEditText>(R.id.etValueText).addTextChangedListener(watcher)

            // The click listener is set for Time rows and cleared for other keys.
            if (item.key == "Time") {
                // Holders are recycled across rows, so the click listener is either set or cleared
                // on every bind.
                view.findViewById<AppCompatTextView>(R.id.tvValueText)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(clicked: View?) {
                            // The picker opens at the device's current hour and minute rather than
                            // at the cell's stored time.
                            val calendar = Calendar.getInstance()
                            val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
                            val currentMinute = calendar.get(Calendar.MINUTE)

                            val timePicker: TimePickerDialog

                            // A 24-hour result is turned into a 12-hour string. Hour 14 becomes 2
                            // with "pm", while hours 0 through 12 keep their number with "am".
                            // Each part then goes through roundTo(2) before the label and the cell
                            // value are both updated.
                            val timeSetListener =
                                TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                                    val valueToAppend = if (hourOfDay > 12) {
                                        "${(hourOfDay - 12).roundTo(2)}:${minute.roundTo(2)} pm"
                                    } else {
                                        "${hourOfDay.roundTo(2)}:${minute.roundTo(2)} am"
                                    }
                                    view.findViewById<AppCompatTextView>(R.id.tvValueText)
                                        .text = valueToAppend
                                    item.value = valueToAppend
                                }
                            // The final true shows the picker in 24-hour mode, even though the
                            // stored result uses am/pm.
                            timePicker = TimePickerDialog(
                                view.context, timeSetListener, currentHour, currentMinute,
                                true
                            )
                            timePicker.show()
                        }
                    })
            } else {
                view.findViewById<AppCompatTextView>(R.id.tvValueText).setOnClickListener(null)
            }
        }
    }

    /**
     * Shares the holder's single EditText across binds. Its target item is replaced by
     * updatePosition instead of removing and re-adding the watcher.
     */
    class EditTextListener : TextWatcher {
        /**
         * This is stored but never read by the watcher callbacks.
         */
        private var position: Int = 0
        private var item: AddWaterCell? = null

        /**
         * Called only for rows with an editable field, so on a read-only row the listener keeps
         * pointing at the last editable item bound to this holder.
         */
        fun updatePosition(position: Int, item: AddWaterCell) {
            this.position = position
            this.item = item
        }

        override fun afterTextChanged(editable: Editable) {

        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        /**
         * It copies the raw text, including an empty string, and only for enabled fields. The
         * per-bind watcher may then replace it with a parsed number.
         */
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            if (item?.etEnabled == true)
                item?.value = charSequence.toString()
        }
    }
}
