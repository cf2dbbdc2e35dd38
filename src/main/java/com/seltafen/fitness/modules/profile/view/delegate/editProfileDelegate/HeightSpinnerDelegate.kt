/*
 * Shows a HeightSpinnerCell as a row with two spinners, one for each list on the cell, and writes
 * the user's choices back into the cell's selectedValue1 and selectedValue2. The delegate takes
 * any Cell that is a HeightSpinnerCell, inflates cell_height_spinner and passes every bind to the
 * view holder. On each bind the holder builds both adapters again, restores the stored selections
 * and styles the bottom border from showError and lastCell. It then attaches click, touch and
 * selection listeners that capture the cell being bound. The optional closeKeyboard callback runs
 * with that cell before a spinner opens.
 */
package com.seltafen.fitness.modules.profile.view.delegate.editProfileDelegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.modules.profile.cell.HeightSpinnerCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.sequencelayout.toPx
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_height_spinner.view.*

class HeightSpinnerDelegate(private val closeKeyboard: ((Cell) -> Unit)?) :
    AbsListItemAdapterDelegate<HeightSpinnerCell, Cell, HeightSpinnerDelegate.HeightSpinnerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): HeightSpinnerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_height_spinner, parent, false)
        return HeightSpinnerViewHolder(view, closeKeyboard)
    }

    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        return item is HeightSpinnerCell
    }

    override fun onBindViewHolder(
        item: HeightSpinnerCell,
        holder: HeightSpinnerViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    class HeightSpinnerViewHolder(itemView: View, private val closeKeyboard: ((Cell) -> Unit)?) : RecyclerView.ViewHolder(itemView){
        /**
         * Taken once, when the holder is created and before any bind can paint it red, so the
         * holder can later restore the inflated border. If the layout gives no background, the
         * restore sets a null background.
         */
        private val defaultBorder = itemView.bottomBorder.background?.constantState

        fun bind(cell: HeightSpinnerCell) {
            val context = itemView.context

            val feetSpinnerAdapter = ArrayAdapter(
                context,
                R.layout.height_spinner_list_item,
                cell.spinnerList1
            )
            feetSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)

            val inchSpinnerAdapter = ArrayAdapter(
                context,
                R.layout.height_spinner_list_item,
                cell.spinnerList2
            )
            inchSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)

            itemView.tvKeyName.text = cell.key
            itemView.etFeetSpinner.adapter = feetSpinnerAdapter
            itemView.etInchSpinner.adapter = inchSpinnerAdapter
            // getPosition matches by equals, so the stored value must be an element of the list,
            // boxed to the same type, for the spinner to land on it.
            itemView.etFeetSpinner.setSelection(
                feetSpinnerAdapter.getPosition(
                    cell.selectedValue1
                )
            )
            itemView.etInchSpinner.setSelection(
                inchSpinnerAdapter.getPosition(
                    cell.selectedValue2
                )
            )

            // A stored pair of 0 and 0 moves both spinners to their first entry, which the
            // selection listeners below map back to 0.
            if (cell.selectedValue1 == 0 && cell.selectedValue2 == 0) {
                itemView.etFeetSpinner.setSelection(0)
                itemView.etInchSpinner.setSelection(0)
            }

            // When showError is false the border goes back to its inflated background, so a
            // recycled holder does not keep the red border from an earlier cell.
            if (cell.showError)
                itemView.bottomBorder.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed))
            else
                itemView.bottomBorder.background = defaultBorder?.newDrawable(context.resources)

            // Tapping a unit label opens the matching spinner's dropdown through performClick,
            // after the keyboard callback has run.
            itemView.tvUnitMajorText.setOnClickListener {
                closeKeyboard?.invoke(cell)
                itemView.etFeetSpinner.performClick()
            }

            itemView.tvUnitMinorText.setOnClickListener {
                closeKeyboard?.invoke(cell)
                itemView.etInchSpinner.performClick()
            }

            // Returning false leaves the touch unconsumed, so the spinner still handles the touch
            // and opens as usual.
            itemView.etFeetSpinner.setOnTouchListener { _, _ ->
                closeKeyboard?.invoke(cell)
                false;
            }

            itemView.etInchSpinner.setOnTouchListener { _, _ ->
                closeKeyboard?.invoke(cell)
                false;
            }

            // Only rows that are not last get a left margin of 15.toPx() on the border.
            if (!cell.lastCell) {
                val params = itemView.bottomBorder.layoutParams as ConstraintLayout.LayoutParams
                params.setMargins(15.toPx(), 0, 0, 0)
                itemView.bottomBorder.layoutParams = params
            }

            itemView.etFeetSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The first entry stands for "nothing chosen" and is stored as 0
                    for (i in 0 until cell.spinnerList1.size) {
                        // The loop has no break, so if an entry appears twice, the later index
                        // decides what is stored. A match at index 0 stores 0 whatever that entry
                        // holds. A match at any other index stores the entry cast to Int, so a
                        // non-Int entry there throws ClassCastException. For example, with a list
                        // of a placeholder then 4, 5 and 6, picking position 2 stores 5.
                        when {
                            parent.getItemAtPosition(position) == cell.spinnerList1[i] && i > 0 -> {
                                cell.selectedValue1 = cell.spinnerList1[i] as Int
                            }
                            parent.getItemAtPosition(position) == cell.spinnerList1[i] && i == 0 -> {
                                cell.selectedValue1 = 0
                            }
                        }
                    }
                }

                // With nothing selected, selectedValue1 keeps its previous value.
                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }

            itemView.etInchSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Same mapping for the second list: index 0 stores 0, and any other matching
                    // entry is stored as an Int in selectedValue2.
                    for (i in 0 until cell.spinnerList2.size) {
                        when {
                            parent.getItemAtPosition(position) == cell.spinnerList2[i] && i > 0 -> {
                                cell.selectedValue2 = cell.spinnerList2[i] as Int
                            }
                            parent.getItemAtPosition(position) == cell.spinnerList2[i] && i == 0 -> {
                                cell.selectedValue2 = 0
                            }
                        }
                    }

                }

                // With nothing selected, selectedValue2 keeps its previous value.
                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }
        }
    }
}
