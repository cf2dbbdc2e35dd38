/*
 * Renders the "add other" tile of a questionnaire list as an adapter delegate. It claims
 * AddTileCell items, inflates tile_add_cell and binds each cell through TilesViewHolder. The
 * holder switches the tile between a hint label and a text field by the cell's isSelected flag,
 * copies typed text into the cell, and reports taps and finished entries to the AddTileListener it
 * was given. Each bind removes the previous bind's text watcher before adding its own, so only one
 * watcher is attached at a time.
 */
package com.seltafen.fitness.questionaire

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.support.extension.showLongToast
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.AddTileCell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class AddTileDelegate(val addTileListener: TileQuestAdapter.AddTileListener) :
    AbsListItemAdapterDelegate<AddTileCell, Cell, AddTileDelegate.TilesViewHolder>() {

    /**
     * The delegate is chosen only by the item's runtime type; position and the rest of the list
     * are not consulted.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is AddTileCell
    }

    override fun onBindViewHolder(
        item: AddTileCell,
        holder: TilesViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so a partial update redoes the full bind.
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup): TilesViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.tile_add_cell, parent, false)

        // Every holder this delegate creates gets the same listener.
        return TilesViewHolder(view, addTileListener)
    }

    class TilesViewHolder(itemView: View, val addTileListener: TileQuestAdapter.AddTileListener) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Kept so the next bind can detach it; it is null before the first bind.
         */
        private var textWatcher: TextWatcher? = null

        fun bind(item: AddTileCell) {
            textWatcher?.let {
                itemView.findViewById<AppCompatEditText>(R.id.etAdd).removeTextChangedListener(it)
            }

            itemView.findViewById<AppCompatTextView>(R.id.tvAdd).text =
                itemView.context.getString(R.string.add_other_hint)

            // A selected cell shows the edit field on the highlighted background. An unselected
            // cell shows the hint label, hides the field and drops its text.
            if (item.isSelected) {
                itemView.findViewById<CardView>(R.id.cvTile)
                    .setBackgroundResource(R.drawable.onboarding_tile_background)
                itemView.findViewById<AppCompatTextView>(R.id.tvAdd).visibility =
                    View.INVISIBLE
                itemView.findViewById<AppCompatEditText>(R.id.etAdd).visibility =
                    View.VISIBLE
            } else {
                itemView.findViewById<CardView>(R.id.cvTile)
                    .setBackgroundResource(R.drawable.grid_default_background)
                itemView.findViewById<AppCompatTextView>(R.id.tvAdd).visibility =
                    View.VISIBLE
                itemView.findViewById<AppCompatEditText>(R.id.etAdd).visibility =
                    View.GONE
                // No watcher is attached at this point, so clearing writes an empty string neither
                // into this item nor into the cell bound before.
                itemView.findViewById<AppCompatEditText>(R.id.etAdd).text?.clear()
            }

            // Listeners are set again on each bind and replace those of the previously bound cell.
            itemView.findViewById<CardView>(R.id.cvTile).setOnClickListener {
                onEditClicked(itemView)
            }

            itemView.findViewById<AppCompatEditText>(R.id.etAdd).setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performDone(itemView.findViewById(R.id.etAdd))
                } else {
                    false
                }
            }

            // The watcher from the previous bind is removed at the start of bind, so typed text
            // only reaches the cell bound now.
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Each edit overwrites item.text with the whole field contents, so the cell holds
                // the latest typed value even before Done.
                override fun afterTextChanged(editable: Editable?) {
                    editable?.let {
                        item.text = it.toString()
                    }
                }
            }
            textWatcher = watcher
            itemView.findViewById<AppCompatEditText>(R.id.etAdd).addTextChangedListener(watcher)
        }

        /**
         * Puts the tile into editing state directly on the views, focuses the field and asks for
         * the soft keyboard. The cell's isSelected flag is not changed here, so the next bind
         * shows whatever that flag says.
         */
        private fun onEditClicked(itemView: View) {

            addTileListener.onAddClicked()
            itemView.findViewById<CardView>(R.id.cvTile)
                .setBackgroundResource(R.drawable.onboarding_tile_background)
            itemView.findViewById<AppCompatTextView>(R.id.tvAdd).visibility =
                View.INVISIBLE
            itemView.findViewById<AppCompatEditText>(R.id.etAdd).visibility =
                View.VISIBLE
            itemView.findViewById<AppCompatEditText>(R.id.etAdd).requestFocus()
            val imm: InputMethodManager? =
                itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm!!.showSoftInput(
                itemView.findViewById<AppCompatEditText>(R.id.etAdd),
                InputMethodManager.SHOW_IMPLICIT
            )
        }

        /**
         * Blankness is checked on the trimmed text, but the untrimmed text is submitted: "  run "
         * is sent as "  run ". On success the field is cleared, which also sets item.text to ""
         * through the watcher, and false is returned so Done is not consumed. Blank input shows a
         * toast and returns true, which consumes the action.
         */
        private fun performDone(etAdd: EditText): Boolean {
            return if (!TextUtils.isEmpty(etAdd.text.toString().trim())) {
                addTileListener.onItemAdded(etAdd.text.toString())
                etAdd.text?.clear()
                return false
            } else {
                etAdd.context.showLongToast(
                    etAdd.context.getString(R.string.please_enter_something)
                )
                return true
            }
        }
    }

}
