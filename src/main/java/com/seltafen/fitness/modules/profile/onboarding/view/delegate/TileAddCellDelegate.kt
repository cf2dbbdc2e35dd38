/*
 * Renders the TileAddCell entry of an onboarding tile list as a tile that opens into a text field
 * for adding a custom entry. The delegate inflates tile_add_cell and hands both callbacks to each
 * holder. The holder's bind sets the tile's look from item.isSelected and attaches a tap listener,
 * an IME Done listener and a text watcher. Tapping opens the field and the keyboard, each text
 * change goes to onAddTextChanged, and Done with non-blank text goes to onClick and clears the
 * field.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.delegate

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
import com.seltafen.fitness.modules.profile.onboarding.cell.TileAddCell
import com.seltafen.fitness.support.extension.showLongToast
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlin.reflect.KFunction

/**
 * onClick is called as a one-String function when an entry is confirmed; onAddTextChanged receives
 * the field's whole text after each edit.
 */
class TileAddCellDelegate(private val onClick: KFunction<Unit>,private val onAddTextChanged: (String) -> Unit) :
    AbsListItemAdapterDelegate<TileAddCell, Cell, TileAddCellDelegate.TilesViewHolder>() {
    /**
     * Claims only TileAddCell items, so the adapter routes every other Cell type to other
     * delegates.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is TileAddCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): TilesViewHolder {
        return TilesViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.tile_add_cell, parent, false),
            onClick,onAddTextChanged
        )
    }

    override fun onBindViewHolder(
        item: TileAddCell,
        holder: TilesViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    class TilesViewHolder(itemView: View, private val onClick: KFunction<Unit>,private val onAddTextChanged: (String) -> Unit) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * The whole tile state is rebuilt from the item on each bind, since a recycled view keeps
         * the previous item's background, visibility and text.
         */
        fun bind(item: TileAddCell) {
            with(itemView) {
                // INVISIBLE hides the add label but keeps its space in the layout.
                if (item.isSelected) {
                    findViewById<CardView>(R.id.cvTile).setBackgroundResource(R.drawable.onboarding_tile_background)
                    findViewById<AppCompatTextView>(R.id.tvAdd).visibility = View.INVISIBLE
                    findViewById<AppCompatEditText>(R.id.etAdd).visibility = View.VISIBLE
                }
                else {
                    // GONE removes the input from the layout, and its text is emptied so a
                    // recycled tile does not show an earlier entry.
                    findViewById<CardView>(R.id.cvTile).setBackgroundResource(R.drawable.grid_default_background)
                    findViewById<AppCompatTextView>(R.id.tvAdd).visibility = View.VISIBLE
                    findViewById<AppCompatEditText>(R.id.etAdd).visibility = View.GONE
                    findViewById<AppCompatEditText>(R.id.etAdd).text?.clear()

                }

                // The tap only changes the views; item.isSelected is not updated, so the next bind
                // redraws from the item's own flag.
                findViewById<CardView>(R.id.cvTile).setOnClickListener {
                    onEditClicked(this)
                }

                findViewById<AppCompatEditText>(R.id.etAdd).setOnEditorActionListener { _, actionId, _ ->
                    when (actionId) {
                        // The action is consumed only when nothing was entered
                        EditorInfo.IME_ACTION_DONE-> { val clickFailed: Boolean = performDone(findViewById<AppCompatEditText>(R.id.etAdd))
                            // True keeps the Done press handled, so the keyboard stays up for
                            // another try; false lets the default Done handling run.
                            clickFailed}
                        else -> {
                            // Other IME actions are left to default handling.
                            false
                        }
                    }
                }
                findViewById<AppCompatEditText>(R.id.etAdd).addTextChangedListener(object : TextWatcher {

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    // Sends the full current text, including the empty string produced when
                    // performDone clears the field.
                    override fun afterTextChanged(s: Editable?) {
                        s?.let {
                            onAddTextChanged(it.toString())
                        }
                    }
                })

            }

        }

        /**
         * Trimmed text decides emptiness but the untrimmed text is passed on: for " Yoga " onClick
         * gets " Yoga ", the field is cleared and false is returned; for "   " a toast asks for
         * input and true is returned.
         */
        private fun performDone(etAdd: EditText): Boolean {
            var flag = true
            if (!TextUtils.isEmpty(etAdd.text.toString().trim()))
            {
                (onClick as (String) -> Unit)(etAdd.text.toString())
                etAdd.text?.clear()
                flag = false
            }
            else
                etAdd.context.showLongToast(etAdd.context.getString(R.string.please_enter_something))
            return flag
        }

        /**
         * Applies the editing look directly, then focuses the field before asking for the soft
         * keyboard so the keyboard opens for that field.
         */
        private fun onEditClicked(itemView: View) {

            itemView.findViewById<CardView>(R.id.cvTile).setBackgroundResource(R.drawable.onboarding_tile_background)
            itemView.findViewById<AppCompatTextView>(R.id.tvAdd).visibility = View.INVISIBLE
            itemView.findViewById<AppCompatEditText>(R.id.etAdd).visibility = View.VISIBLE
            itemView.findViewById<AppCompatEditText>(R.id.etAdd).requestFocus()

            val imgr: InputMethodManager = itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imgr.showSoftInput(itemView.findViewById<AppCompatEditText>(R.id.etAdd), InputMethodManager.SHOW_IMPLICIT)

        }


    }
}
