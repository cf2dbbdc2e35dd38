/*
 * Renders a HeightSpinnerCell as a RecyclerView row with two spinners, one filled from
 * spinnerList1 and one from spinnerList2. The delegate accepts any Cell that is a
 * HeightSpinnerCell, inflates the row and passes binding to the view holder. Binding fills both
 * spinners and restores the cell's stored selections. It also styles the bottom border for the
 * error and last-cell states and installs the selection listeners. Those listeners write the
 * chosen value back into the same cell object, then notify the optional listener with the holder's
 * adapter position.
 */
package com.seltafen.fitness.ui.onboarding.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.cell.HeightSpinnerCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.onboarding.adapter.BodyFatCalculatorAdapter
import com.seltafen.fitness.ui.sequencelayout.toPx
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class HeightSpinnerDelegate(private val listenerBodyFat: BodyFatCalculatorAdapter.BodyFatCellListener?) :
    AbsListItemAdapterDelegate<HeightSpinnerCell, Cell, HeightSpinnerDelegate.HeightSpinnerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): HeightSpinnerViewHolder {
        return HeightSpinnerViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_height_spinner_fat, parent, false), listenerBodyFat
        )
    }

    /**
     * Only HeightSpinnerCell items are claimed here, so onBindViewHolder always receives that
     * type.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int) =
        item is HeightSpinnerCell

    override fun onBindViewHolder(
        item: HeightSpinnerCell,
        holder: HeightSpinnerViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    class HeightSpinnerViewHolder(itemView: View, private val listenerBodyFat: BodyFatCalculatorAdapter.BodyFatCellListener?) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * This is captured once, when the holder is created, before any bind can paint the border
         * red. Each non-error bind then rebuilds a fresh drawable from it to undo an earlier error
         * colour on a recycled row.
         */
        private val defaultBorderState =
            itemView.findViewById<View>(R.id.bottomBorder).background?.constantState
        fun bind(item: HeightSpinnerCell) {


            val feetSpinnerAdapter = ArrayAdapter(
                itemView.context, R.layout.height_spinner_list_item, item.spinnerList1
            )
            feetSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)


            val inchSpinnerAdapter = ArrayAdapter(
                itemView.context, R.layout.height_spinner_list_item, item.spinnerList2
            )
            inchSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)

            itemView.findViewById<AppCompatTextView>(R.id.tvKeyName).text = item.key

            itemView.findViewById<AppCompatSpinner>(R.id.etFeetSpinner).adapter = feetSpinnerAdapter
            itemView.findViewById<AppCompatSpinner>(R.id.etInchSpinner).adapter = inchSpinnerAdapter
            // Restores the stored values by looking them up in the adapters by equality. A stored
            // value therefore has to equal an element of its list to be shown.
            itemView.findViewById<AppCompatSpinner>(R.id.etFeetSpinner)
                .setSelection(feetSpinnerAdapter.getPosition(item.selectedValue1))
            itemView.findViewById<AppCompatSpinner>(R.id.etInchSpinner)
                .setSelection(inchSpinnerAdapter.getPosition(item.selectedValue2))
            // When both stored values are 0, both spinners are forced to their first entry, which
            // the listeners below map back to 0.
            if (item.selectedValue1 == 0 && item.selectedValue2 == 0){
                itemView.findViewById<AppCompatSpinner>(R.id.etFeetSpinner).setSelection(0)
                itemView.findViewById<AppCompatSpinner>(R.id.etInchSpinner).setSelection(0)
            }

            // The border turns red on error and goes back to its inflated background otherwise.
            if (item.showError) {
                itemView.findViewById<View>(R.id.bottomBorder).setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context, R.color.colorRed
                    )
                )
            } else {
                itemView.findViewById<View>(R.id.bottomBorder).background = defaultBorderState?.newDrawable()
            }
            // Tapping either unit label opens its matching spinner, as if the spinner itself had
            // been tapped.
            itemView.findViewById<AppCompatTextView>(R.id.tvUnitMajorText).setOnClickListener {
                itemView.findViewById<AppCompatSpinner>(R.id.etFeetSpinner).performClick()
            }
            itemView.findViewById<AppCompatTextView>(R.id.tvUnitMinorText).setOnClickListener {
                itemView.findViewById<AppCompatSpinner>(R.id.etInchSpinner).performClick()
            }
            itemView.findViewById<AppCompatSpinner>(R.id.etFeetSpinner).setOnTouchListener { _, _ ->
                false
            }
            itemView.findViewById<AppCompatSpinner>(R.id.etInchSpinner).setOnTouchListener { _, _ ->
                false
            }

            // Rows that are not last get a 15.toPx() left margin on the border, so only the final
            // cell's border spans the full width.
            if (!item.lastCell) {
                val params =
                    itemView.findViewById<View>(R.id.bottomBorder).layoutParams as ConstraintLayout.LayoutParams
                params.setMargins(
                    15.toPx(), 0, 0, 0
                )
                itemView.findViewById<View>(R.id.bottomBorder).layoutParams = params
            }

            // The entry at index 0 resets the stored value to 0
            itemView.findViewById<AppCompatSpinner>(R.id.etFeetSpinner).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>, view: View?, position: Int, id: Long
                    ) {
                        // The loop matches the selected item against every list entry. A match at
                        // index i > 0 stores that entry cast to Int, and a match at index 0 stores
                        // 0. For example, with spinnerList1 = [x, 4, 5, 6], choosing position 2
                        // stores 5 and choosing position 0 stores 0. Entries after index 0 must be
                        // Int, or the cast throws.
                        for (i in 0 until item.spinnerList1.size) {
                            if (parent.getItemAtPosition(position) == item.spinnerList1.get(i) && i > 0) {
                                item.selectedValue1 = item.spinnerList1.get(i) as Int
                            } else if (parent.getItemAtPosition(position) == item.spinnerList1.get(i) && i == 0) {
                                item.selectedValue1 = 0
                            }
                        }
                        // Runs after every selection and passes the already updated cell and the
                        // holder's current adapterPosition. The first argument is always an empty
                        // string.
                        listenerBodyFat?.onItemClick("", item, adapterPosition)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {}
                }

            itemView.findViewById<AppCompatSpinner>(R.id.etInchSpinner).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>, view: View?, position: Int, id: Long
                    ) {
                        // Applies the same index-0-means-0 mapping to the second spinner, writing
                        // into selectedValue2. Its entries after index 0 must also be Int.
                        for (i in 0 until item.spinnerList2.size) {
                            if (parent.getItemAtPosition(position) == item.spinnerList2.get(i) && i > 0) {
                                item.selectedValue2 = item.spinnerList2.get(i) as Int
                            } else if (parent.getItemAtPosition(position) == item.spinnerList2.get(i) && i == 0) {
                                item.selectedValue2 = 0
                            }

                        }
                        // Uses the same callback as the first spinner, so the listener cannot tell
                        // from the arguments which spinner changed.
                        listenerBodyFat?.onItemClick("", item, adapterPosition)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {}

                }
        }


    }
}
