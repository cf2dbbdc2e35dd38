/*
 * Turns each UserInputCell in a list of Cell into an editable form row in a RecyclerView. Each
 * view holder gets its own EditTextListener, which is attached to the row's text field once. Every
 * bind points that listener at the current item and row, so typing is written back into whichever
 * model the row shows. The date-of-birth row cannot be typed into; clicking it sends the field
 * text, the cell and the adapter position to the constructor callback.
 */
package com.seltafen.fitness.modules.profile.view.delegate.editProfileDelegate

import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.utils.UserProfileTagKeys
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.fitness.ui.sequencelayout.toPx
import com.seltafen.fitness.ui.views.DecimalDigitsInputFilter
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_form_input_profile.view.*

class UserProfileInputDelegate(
    private val clickListener: (String, UserInputCell, Int) -> Unit
) : AbsListItemAdapterDelegate<UserInputCell, Cell, UserProfileInputDelegate.CardAdapterViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean =
        item is UserInputCell

    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder =
        CardAdapterViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_form_input_profile, parent, false),
            clickListener,
            EditTextListener()
        )

    // Payloads are ignored, so every bind redraws the whole row.
    override fun onBindViewHolder(
        item: UserInputCell,
        holder: CardAdapterViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    class CardAdapterViewHolder(
        itemView: View,
        private val onItemClick: ((String, UserInputCell, Int) -> Unit)?,
        editTextListener: EditTextListener
    ) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * This holds the same listener that init attached; bind uses it to retarget the watcher on
         * each bind.
         */
        var editTextListener: EditTextListener? = null

        init{
            itemView.etValueText.addTextChangedListener(editTextListener)
            this.editTextListener = editTextListener
        }

        fun bind(item: UserInputCell) {
            val view = itemView
            // This must run before setText below, which calls the attached watcher at once.
            // Otherwise a recycled row would write the new cell's value into the item it showed
            // before.
            editTextListener?.updatePosition(adapterPosition,item, itemView)
            view.tvKeyName.text = item.key
            // Every value, "0" included, replaces the field's text; the error flag is kept as the
            // model had it, since setting the text here is not user input.
            val showError = item.showError
            view.etValueText.setText(item.value)
            // The watcher has just set showError from whether the text is empty. For example, a
            // model flagged in error with value "5" would otherwise come back unflagged.
            item.showError = showError
            // The top view is shown only for the row at adapter position 1.
            if (adapterPosition == 1) {
                view.topView.visibility = View.VISIBLE
            } else {
                view.topView.visibility = View.GONE
            }
            view.etValueText.hint = item.valueHint
            view.etValueText.inputType = item.textInputType
            // This replaces the whole filter array with a single decimal filter built from the
            // item's numberOfDecimals.
            view.etValueText.filters = Array<InputFilter>(1) {
                DecimalDigitsInputFilter(item.numberOfDecimals, 8)
            }
            // Red styling is applied only here; EditTextListener restores the default colours once
            // the text becomes non-empty.
            if (item.showError) {
                view.bottomView.setBackgroundColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.colorRed
                    )
                )
                view.etValueText.setHintTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.colorRed
                    )
                )
            }
            // Rows that are not last get a 15 dp start margin on the bottom line, converted with
            // toPx.
            if (!item.isLastElement) {
                val params = view.bottomView.layoutParams as ConstraintLayout.LayoutParams
                params.setMargins(15.toPx(), 0, 0, 0)
                view.bottomView.layoutParams = params
            }
            if (item.units.isEmpty()) {
                view.tvConcatText.visibility = View.GONE
            } else {
                view.tvConcatText.visibility = View.VISIBLE
                view.tvConcatText.text = item.units
            }
            // The date of birth field is not typed into; a click hands it to the listener instead
            if (item.firestoreKey == UserProfileTagKeys.DOB.value) {
                view.etValueText.isFocusable = false
                view.etValueText.isClickable = true
                view.etValueText.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dobClick(item)
                    }
                })
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dobClick(item)
                    }
                })
                // The bottomBorder flag is only read for the date-of-birth row.
                if (!item.bottomBorder) {
                    view.bottomView.visibility = View.GONE
                } else {
                    view.bottomView.visibility = View.VISIBLE
                }
            } else {
                // Focus and click handling are restored here, so a recycled holder that last
                // showed the date-of-birth row becomes editable again.
                view.etValueText.isFocusable = true
                view.etValueText.isFocusableInTouchMode = true
                view.etValueText.isClickable = false
                view.etValueText.setOnClickListener(null)
                itemView.setOnClickListener(null)
            }

        }

        /**
         * This does nothing when no callback was given; otherwise it passes the field's current
         * text rather than the item's value.
         */
        private fun dobClick(item: UserInputCell) {
            if (onItemClick != null) {
                val view = itemView
                onItemClick.invoke(view.etValueText.text.toString(), item, adapterPosition)
            }
        }
    }

    // Holds references to the bound item and row, which updatePosition replaces on every bind, so
    // edits always reach the model currently shown.
    class EditTextListener :
        TextWatcher {
        private  var position: Int =0
        private  var item: UserInputCell? = null
        private  var itemView: View? = null
        fun updatePosition(position: Int, item: UserInputCell, itemView: View){
            this.position =position
            this.item = item
            this.itemView = itemView
        }
        override fun beforeTextChanged(
            text: CharSequence,
            start: Int, count: Int, after: Int
        ) {
            // no op
        }

        override fun onTextChanged(
            text: CharSequence, start: Int, before: Int,
            count: Int
        ) {
            // Emptying the field flags the item as in error, and every change is copied into the
            // item's value.
            item?.showError = TextUtils.isEmpty(text)
            item?.value = text.toString()
            itemView?.context?.let {
                // Empty text keeps whatever error colours are showing. Non-empty text resets the
                // bottom line and hint to their default colours, found by id in the stored row.
                if (item?.showError == true) return@let
                itemView?.findViewById<View>(R.id.bottomView)
                    ?.setBackgroundColor(ContextCompat.getColor(it, R.color.bottom_view_color))

                itemView?.findViewById<AppCompatEditText>(R.id.etValueText)
                    ?.setHintTextColor(ContextCompat.getColor(it, R.color.hint_default_color))

            }
        }

        override fun afterTextChanged(editable: Editable) {

        }
    }
}
