/*
 * Renders each TileCell as a tile that switches between a read-only label and an inline text
 * editor. Binding resets the tile to its label state, wires click, IME-done, focus-loss and delete
 * listeners that report through the four constructor callbacks with the holder's current adapter
 * position, then styles the tile. The style depends on whether the title is in the list given to
 * getArrayData and on the cell's buttonClicked flag. Titles appear as added only if getArrayData
 * has supplied a list containing them before binding.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.delegate

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.onboarding.cell.TileCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.tiles_delegate.view.*
import kotlin.reflect.KFunction3

class TilesDelegate(private val onClick: (Int, Boolean) -> Unit,
                    private val onTileItemEdited: KFunction3<String, Int, String, Unit>,
                    private val onTitleItemDelete: (Int) -> Unit,
                    private val onCurrentTileSelected: (Int) -> Unit) : AbsListItemAdapterDelegate<TileCell, Cell, TilesDelegate.TilesViewHolder>() {
    /**
     * Replaced on every bind, so it refers only to the most recently bound holder.
     */
    private lateinit var viewHolder: TilesViewHolder
    private var getAddedDataArr = arrayListOf<String>()

    /**
     * Stores the caller's list reference rather than a copy, so later changes the caller makes to
     * that list are seen by later clicks and binds.
     */
    fun getArrayData(arrayList: ArrayList<String>) {
        getAddedDataArr = arrayList
    }

    /**
     * Claims every TileCell in the adapter's list.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is TileCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): TilesViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return TilesViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tiles_delegate, parent, false))
    }

    override fun onBindViewHolder(item: TileCell, holder: TilesViewHolder, payloads: MutableList<Any>) {
        viewHolder = holder
        // Set when editing is finished through the IME action, so the focus-loss handler skips its own handling
        var isFocused = false
        with(viewHolder.itemView) {
            // Holders are recycled, so the editor, label and background are reset first; otherwise
            // a row last bound in edit state would keep showing the editor.
            etTile.visibility = View.GONE
            tvTile.visibility = View.VISIBLE
            cvTile.setBackgroundResource(R.drawable.grid_default_background)
            tvTile.text = item.tileAddData.title

            // An added title asks for this tile to become the current one; any other title hides
            // the delete icon, restores the default background and reports onClick with false.
            tvTile.setOnClickListener {
                if (getAddedDataArr.contains(item.tileAddData.title)) {
                    // adapterPosition is read when the click happens, not at bind time, so it
                    // follows moves since binding and is RecyclerView.NO_POSITION (-1) once the
                    // item is removed.
                    onCurrentTileSelected(holder.adapterPosition)
                } else {
                    ivDelete.visibility = View.GONE
                    cvTile.setBackgroundResource(R.drawable.grid_default_background)
                    onClick(holder.adapterPosition, false)
                }
            }
            // Returns false, so the Done action is not marked as consumed.
            etTile.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Captured before the callback so the caller receives the old title alongside
                    // the new text.
                    val currentTile = item.tileAddData.title.toString()
                    isFocused = true
                    // Nonblank input is reported untrimmed while the label shows the trimmed form,
                    // e.g. "  Yoga " is passed as typed and the label reads "Yoga"; blank input
                    // deletes the tile instead.
                    if (!TextUtils.isEmpty(etTile.text.toString().trim())) {
                        onTileItemEdited.invoke(etTile.text.toString(), holder.adapterPosition, currentTile)
                        etTile.visibility = View.GONE
                        tvTile.visibility = View.VISIBLE
                        tvTile.text = etTile.text.toString().trim()
                        etTile.text?.clear()
                    } else {
                        onTitleItemDelete(holder.adapterPosition)
                        etTile.visibility = View.GONE
                        tvTile.visibility = View.VISIBLE
                        etTile.text?.clear()
                    }
                }
                false
            }
            // Losing focus without Done only swaps back to the label and calls no callback, so the
            // typed text is not reported; regaining focus clears the flag so the next focus loss
            // is handled again.
            etTile.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    if (!isFocused) {
                        if (!TextUtils.isEmpty(etTile.text.toString().trim())) {
                            etTile.visibility = View.GONE
                            tvTile.visibility = View.VISIBLE
                            etTile.text?.clear()
                        } else {
                            tvTile.text = etTile.text.toString()
                            etTile.visibility = View.GONE
                            tvTile.visibility = View.VISIBLE
                            etTile.text?.clear()
                        }
                    }
                } else {
                    isFocused = false
                }
            }
            // While editing, delete fires only if the editor has text, and spaces count as text
            // since it is not trimmed; in label mode it always fires.
            ivDelete.setOnClickListener {
                if (etTile.visibility == View.VISIBLE) {
                    if (etTile.text.toString().isNotEmpty()) {
                        onTitleItemDelete(holder.adapterPosition)
                    }
                } else {
                    onTitleItemDelete(holder.adapterPosition)
                }
            }

            // Four styles: added and clicked opens the editor; added only shows the delete icon
            // with default styling; clicked only highlights the label; neither uses the default
            // look.
            if (getAddedDataArr.contains(item.tileAddData.title)) {
                ivDelete.visibility = View.VISIBLE
                if (item.buttonClicked) {
                    val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(etTile, InputMethodManager.SHOW_IMPLICIT)
                    etTile.visibility = View.VISIBLE
                    etTile.setText((tvTile.text as String).toString())
                    // Puts the caret after the last character, e.g. "Run" gives selection 3.
                    etTile.setSelection((tvTile.text as String).toString().length)
                    etTile.requestFocus()
                    cvTile.setBackgroundResource(R.drawable.onboarding_tile_background)
                    // INVISIBLE rather than GONE keeps the label's space, so the tile keeps its
                    // size while the editor is shown.
                    tvTile.visibility = View.INVISIBLE
                    etTile.setTextColor(resources.getColor(R.color.black))
                    etTile.typeface = ResourcesCompat.getFont(context, R.font.montserratsemibold)
                } else {
                    tvTile.setTextColor(resources.getColor(R.color.color_text_black))
                    tvTile.setBackgroundResource(R.drawable.grid_default_background)
                    tvTile.typeface = ResourcesCompat.getFont(context, R.font.montserratmedium)
                }
            } else {
                if (item.buttonClicked) {
                    tvTile.setTextColor(resources.getColor(R.color.black))
                    tvTile.setBackgroundResource(R.drawable.onboarding_tile_background)
                    tvTile.typeface = ResourcesCompat.getFont(context, R.font.montserratsemibold)

                } else {
                    tvTile.setTextColor(resources.getColor(R.color.color_text_black))
                    tvTile.setBackgroundResource(R.drawable.grid_default_background)
                    tvTile.typeface = ResourcesCompat.getFont(context, R.font.montserratmedium)

                }
                ivDelete.visibility = View.GONE
            }
        }
    }

    /**
     * Holds the inflated row; the bind code reaches its views through itemView rather than through
     * these fields.
     */
    class TilesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cvTile: CardView = itemView.cvTile
        private val tvTile: AppCompatTextView = itemView.tvTile
        private val etTile: AppCompatEditText = itemView.etTile
        private val ivDelete: AppCompatImageView = itemView.ivDelete
    }
}
