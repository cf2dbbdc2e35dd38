/*
 * Renders one ingredient row in one of three shapes chosen by the cell's flags. In column mode
 * with the default serving, the name goes into tvQtySuffix and a bold quantity plus unit into
 * tvContent. In column mode otherwise, quantity, unit and name each fill their own view. Without
 * columns, a single bulleted line is built in tvContent with colour and font spans, tvQty and
 * tvQtySuffix are passed to Visibility with false, and tvContent is re-anchored to its parent's
 * start. Top margins follow the same flags.
 */
package com.seltafen.fitness.nutrition.delegates

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.IngredientsContentCell
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.data.Ingredients
import com.seltafen.repository.util.ConfigUtils
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class IngredientsContentDelegate : AbsListItemAdapterDelegate<IngredientsContentCell, Cell, IngredientsContentDelegate.CardAdapterViewHolder>() {
    protected override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.card_recipe_vertical_content, parent, false)
        return CardAdapterViewHolder(view)
    }

    protected override fun isForViewType(item: Cell, items: List<Cell>, position: Int): Boolean {
        return item is IngredientsContentCell
    }

    protected override fun onBindViewHolder(item: IngredientsContentCell, holder: CardAdapterViewHolder, payloads: List<Any>) {
        holder.bind(item)
    }

    class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(cell: IngredientsContentCell) {
            val item: Ingredients = cell.ingredients
            (itemView.findViewById<ConstraintLayout>(R.id.mainContent).layoutParams as RecyclerView.LayoutParams).apply {
                // The cast expects mainContent to be the root of the row. Margins resolve as
                // follows: the first element gets 0, later rows get dimen_15 in column mode and
                // dimen_10 otherwise.
                if (cell.firstElement) topMargin = 0 else if (cell.columnEnabled) topMargin = itemView.context.resources.getDimensionPixelOffset(R.dimen.dimen_15) else topMargin = itemView.context.resources.getDimensionPixelOffset(R.dimen.dimen_10)
            }
            // The serving text is formatted once so that the later indexOf calls search for
            // exactly the string that was appended.
            val serving = item.servingSize.format(2)
            val btypeface = ResourcesCompat.getFont(itemView.context, R.font.montserratbold)
            if (cell.columnEnabled) {
                if (cell.isDefaultServing) {
                    // tvQty is cleared explicitly, so a recycled holder shows no quantity left
                    // over from an earlier binding.
                    itemView.findViewById<AppCompatTextView>(R.id.tvQty).text = ""
                    itemView.findViewById<AppCompatTextView>(R.id.tvQtySuffix).text = SpannableString("${item.nameLocalized} ").apply {
                        // Inside this inner apply, this is the loaded Typeface, which becomes the
                        // typeface of tvQtySuffix. If the font loads as null, the view's typeface
                        // is left untouched.
                        ResourcesCompat.getFont(itemView.context, R.font.montserratmedium)?.apply {
                            itemView.findViewById<AppCompatTextView>(R.id.tvQtySuffix).setTypeface((this))
                        }
                    }
                    val builder = StringBuilder()
                    // A serving size of zero or below drops the number, leaving only the unit. In
                    // that case the else branch below makes the whole text bold.
                    if (item.servingSize > 0.0) builder.append("$serving ")
                    builder.append("${item.servingUnit.localUnit()}")
                    itemView.findViewById<AppCompatTextView>(R.id.tvContent).text = SpannableString(builder).apply {
                        btypeface?.let {
                            if (item.servingSize > 0.0) {
                                // The quantity is always the first text here. For example, if
                                // serving is "2" and the unit is "g", the text is "2 g", index is
                                // 0, and the bold span covers 0 until 1.
                                val index = indexOf(serving)
                                if (index != -1) setSpan(CustomTypefaceSpan("", it), 0, index + serving.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                            } else setSpan(CustomTypefaceSpan("", it), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                        }
                    }
                } else {
                    // The trailing space keeps a gap between the quantity and the unit view. A
                    // non-positive serving clears tvQty so that only the unit and name remain.
                    itemView.findViewById<AppCompatTextView>(R.id.tvQty).text = if (item.servingSize > 0.0) "$serving " else ""
                    itemView.findViewById<AppCompatTextView>(R.id.tvQtySuffix).text = "${item.servingUnit.localUnit()}"
                    itemView.findViewById<AppCompatTextView>(R.id.tvContent).text = item.nameLocalized
                }
            } else {

                // The text starts with a middle-dot bullet at index 0, so a row reads, for
                // example, "· 2 g Flour" when serving, unit and name are "2", "g" and "Flour".
                val builder = StringBuilder("\u00b7 ").apply {
                    if (item.servingSize > 0.0) append("$serving ")
                    append("${item.servingUnit.localUnit()} ")
                    append(item.nameLocalized)
                }

                itemView.findViewById<AppCompatTextView>(R.id.tvContent).text = SpannableString(builder.toString()).apply {
                    // The range 0 until 1 covers only the bullet, which gets the meal colour and
                    // the bold font.
                    setSpan(ForegroundColorSpan(ConfigUtils.getMealColor()), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    btypeface?.let { setSpan(CustomTypefaceSpan("", it), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE) }

                    if (item.servingSize > 0.0) {
                        // The bullet and a space come first, so in "· 2 g Flour" the first match
                        // is at index 2 and the bold span covers 2 until 3.
                        val index = indexOf(serving)
                        btypeface?.let {
                            if (index != -1) setSpan(CustomTypefaceSpan("", it), index, index + serving.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                        }
                    }
                    // The unit gets the semibold font at its first occurrence. No span is added
                    // when indexOf returns -1 or the font loads as null.
                    val indexOfUnit = indexOf(item.servingUnit.localUnit())
                    if (indexOfUnit != -1) ResourcesCompat.getFont(itemView.context, R.font.montserratsemibold)?.apply {
                        setSpan(CustomTypefaceSpan("", this), indexOfUnit, indexOfUnit + item.servingUnit.localUnit().length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    }

                }
                // The text colour is set to black only in this non-column branch.
                itemView.findViewById<AppCompatTextView>(R.id.tvContent).setTextColor(itemView.resources.getColor(R.color.black))
                Visibility(false, itemView.findViewById(R.id.tvQty), itemView.findViewById(R.id.tvQtySuffix))
                // Quantity views are hidden, so the content is anchored to the parent's start
                ConstraintSet().apply {
                    // The ConstraintSet is cloned from tvContent's parent only when that parent is
                    // a ConstraintLayout; otherwise parentLayout is null and the re-anchoring is
                    // skipped.
                    val parentLayout = (itemView.findViewById<AppCompatTextView>(R.id.tvContent).parent as? ConstraintLayout)?.also { clone(it) }
                    parentLayout?.let {
                        // The existing start constraint is cleared before connecting, so the view
                        // ends up with a single start anchor. applyTo then writes the changed
                        // constraints back onto the layout.
                        clear(R.id.tvContent, ConstraintSet.START)
                        connect(R.id.tvContent, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                        applyTo(it)
                    }
                }
            }
        }
    }
}
