/*
 * Binds an AddServingCell into a list row where the user picks a serving option and a category,
 * types a quantity, and adds, saves or removes the food. The delegate claims only AddServingCell
 * items, inflates the row layout and passes each bind to the view holder. Each bind rewires the
 * serving spinner, quantity field, category spinner and buttons to the current cell, writes
 * choices back into it and reports changes through the listener's onCellChange. The quantity
 * field's plain tag holds the chosen serving option, and a keyed tag holds an unrounded converted
 * value; both decide how spinner-driven or typed text becomes item.quantity.
 */
package com.seltafen.fitness.nutrition.delegates

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.AddServingCell
import com.seltafen.fitness.nutrition.adapters.FoodDetailAdapter
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.views.DecimalDigitsInputFilter
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.data.ConsumptionType
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_add_serving.view.*

class AddServingsDelegate(val listener: FoodDetailAdapter.AddFoodListener) :
    AbsListItemAdapterDelegate<AddServingCell, Cell, AddServingsDelegate.CardAdapterViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is AddServingCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        return CardAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_add_serving, parent, false)
        )
    }

    override fun onBindViewHolder(
        item: AddServingCell,
        holder: CardAdapterViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    inner class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Holds the watcher added by the last bind, so the next bind can detach it before setting
         * new text into a recycled row.
         */
        private var qtyWatcher: TextWatcher? = null

        fun bind(item: AddServingCell) {
            // Done before the setText below, so the initial text of the new cell is not fed
            // through the old watcher into the previous cell.
            qtyWatcher?.let { itemView.etServingQty.removeTextChangedListener(it) }

            itemView.spinnerServing.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // Falls back to the option already stored in the cell.
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    itemView.spinnerServing.setSelection(
                        item.list.indexOf(
                            item.selectedSpinner
                        )
                    )
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    item.selectedSpinner = item.list[position]
                    val quantityField = itemView.etServingQty

                    // The tag was set to the selected option during bind, so re-reporting that
                    // same option leaves the quantity text alone; only a switch to another option
                    // rewrites it.
                    if (quantityField.tag != item.selectedSpinner) {

                        if (item.selectedSpinner.selectedType == ConsumptionType.SERVING_SIZE.value) {
                            // A serving-size option shows servingSize times qty, e.g. 30.0 and 2.0
                            // give 60.0, before unit conversion; a null servingSize counts as 0
                            // and a null qty as 1.
                            val value =
                                (item.selectedSpinner.servingSize ?: 0.0) * (item.selectedSpinner.qty
                                    ?: 1.0)
                            // Keeps the converted value unrounded so the watcher can reuse it
                            // while the two-place text still matches it.
                            itemView.etServingQty.setTag(R.string.key_decimale,
                                value.localUnit(item.food.servingUnit))
                            itemView.etServingQty.setText(
                                value.localUnit(item.food.servingUnit).format(2)
                            )
                        } else {
                            itemView.etServingQty.setText(
                                item.selectedSpinner.qty?.format(2)
                            )
                        }


                        // The setText calls above fire this bind's watcher, which has already
                        // updated item.quantity from the new text by the time the listener is told
                        // below.
                        itemView.etServingQty.tag = item.selectedSpinner
                    }
                    listener.onCellChange(item)
                }
            }

            itemView.etServingQty.tag = item.selectedSpinner
            itemView.etServingQty.setText(
                item.quantity.format(2)
            )
            itemView.etServingQty.setFilters(arrayOf<InputFilter>(DecimalDigitsInputFilter(2)))
            // A spinner is shown only for two or more options; with one option a plain field shows
            // that option's text.
            if (item.list.size > 1) {
                val adapter =
                    ArrayAdapter(itemView.context, R.layout.item_serving_spinner, item.list)
                adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
                itemView.spinnerServing.adapter = adapter
                itemView.spinnerServing.setSelection(
                    item.list.indexOf(
                        item.selectedSpinner
                    )
                )
                Visibility(true, itemView.spinnerServing)
                Visibility(false, itemView.etServings)
            } else {
                Visibility(false, itemView.spinnerServing)
                Visibility(true, itemView.etServings)
                itemView.etServings.setText(item.selectedSpinner.toString())
            }

            // saveBtn and removeBtn are visible only when shouldSave is true, and addMealBtn only
            // when it is false.
            Visibility(item.shouldSave, itemView.saveBtn, itemView.removeBtn)
            Visibility(!item.shouldSave, itemView.addMealBtn)

            // The watcher from the previous bind is removed at the start of bind, so a recycled
            // view only keeps this one.
            val watcher = object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    var newVal = editable.toString().localeDouble()
                    // A zero quantity is replaced by 1.0, so the cell never stores 0.
                    if (newVal == 0.0) {
                        newVal = 1.0
                    }
                    // Keep the unrounded stored value while the shown text still matches it
                    val oldValue = itemView.etServingQty.getTag(R.string.key_decimale)?.toString()?.localeDouble()

                    // Both values are compared at one decimal, e.g. a stored 56.699 shown as 56.70
                    // keeps 56.699 while the text matches; typing 57 gives a different string and
                    // stores 57.0.
                    item.quantity = when (newVal.format(1)) {
                        oldValue?.format(1) -> {
                            oldValue!!
                        }
                        else -> {
                            newVal
                        }
                    }
                    listener.onCellChange(item)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            }
            qtyWatcher = watcher
            itemView.etServingQty.addTextChangedListener(watcher)

            // Hidden when there are no categories; the adapter and listener below are still
            // attached.
            Visibility(item.categoryList.isNotEmpty(), itemView.categorySpinner)

            itemView.categorySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    if (item.categoryList.isNotEmpty()) {
                        itemView.categorySpinner.setSelection(
                            item.categoryList.indexOf(
                                item.categoryList.first()
                            )
                        )
                    }
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // A category without a key is stored as an empty string.
                    item.category = item.categoryList[position].key ?: ""
                    listener.onCellChange(item)
                }
            }
            val adapter =
                ArrayAdapter(itemView.context, R.layout.item_serving_spinner, item.categoryList)
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
            itemView.categorySpinner.adapter = adapter
            // Each bind selects the first category rather than one already held in item.category.
            if (item.categoryList.isNotEmpty()) {
                itemView.categorySpinner.setSelection(
                    item.categoryList.indexOf(
                        item.categoryList.first()
                    )
                )
            }

            // Each button passes the whole cell to the listener for the matching action.
            itemView.addMealBtn.setOnClickListener { listener.addFood(item) }
            itemView.saveBtn.setOnClickListener { listener.saveFood(item) }
            itemView.removeBtn.setOnClickListener { listener.removeFood(item) }
        }
    }
}
