/*
 * Renders the terms-and-privacy row in a RecyclerView list of Cells, stretching that row to fill
 * the space below it and sending taps on either link to the callback. The delegate manager picks
 * this delegate through isForViewType and creates holders through onCreateViewHolder. Each bind
 * attaches a layout listener that runs once, then sets the titles with string-resource fallbacks
 * and wires the two click listeners.
 */
package com.seltafen.fitness

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.profile.TrainerTnCCell
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlin.math.max

class TrainerTnCDelegate(val onTnCAndPrivacy: OnTnCAndPrivacy) :
    AbsListItemAdapterDelegate<TrainerTnCCell, Cell, TrainerTnCDelegate.TrainerTnCViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is TrainerTnCCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): TrainerTnCViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_tnc_privacy, parent, false)
        return TrainerTnCViewHolder(view)
    }

    override fun onBindViewHolder(
        item: TrainerTnCCell,
        holder: TrainerTnCViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    inner class TrainerTnCViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: TrainerTnCCell) {

            // Runs after layout, when top and height are known. It removes itself on the first
            // pass where the row has a nonzero measured size, so it resizes the row once per bind.
            val globalLayoutListner = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (itemView.measuredWidth > 0 && itemView.measuredHeight > 0) {
                        itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // parent can be null if the view is not yet added to the parent
                        if (itemView.parent == null) {
                            return
                        }
                        val top = itemView.top
                        // The cast assumes the row's parent is a RecyclerView and throws
                        // ClassCastException otherwise.
                        val parentHeight = (itemView.parent as RecyclerView).height
                        // Example: parent 1000, top 700, height 200 gives 300, so the row grows to
                        // reach the bottom. With top 900 it gives max(100, 200) = 200, so the row
                        // never shrinks.
                        val newHeight =
                            max(parentHeight - top, itemView.height)
                        // set the height only if it's different
                        if (itemView.height != newHeight) {
                            val params = itemView.layoutParams
                            params.height = newHeight
                            // Reassigning the params requests a new layout so that the new height
                            // takes effect.
                            itemView.layoutParams = params
                        }
                    }
                }
            }
            itemView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListner)

            // Passes Visibility whether privacy data is present, together with the privacy text
            // and its arrow view.
            Visibility(
                !item.privacyData.isNullOrEmpty(),
                itemView.findViewById(R.id.tvPrivacy),
                itemView.findViewById(R.id.ivNextPrivacy)
            )

            Visibility(
                !item.tncData.isNullOrEmpty(),
                itemView.findViewById(R.id.tvTnCText),
                itemView.findViewById(R.id.ivNext)
            )

            // Only a null title falls back to the resource string, and an empty title is kept as
            // it is.
            val tncTitle = item.tncTitle ?: itemView.context.getString(R.string.termsCondition)
            val privacyTitle = item.privacyTitle ?: itemView.context.getString(R.string.privacyPolicy)

            itemView.findViewById<AppCompatTextView>(R.id.tvTnCText).text = tncTitle
            itemView.findViewById<AppCompatTextView>(R.id.tvPrivacy).text = privacyTitle

            // A tap does nothing when tncData is null. Otherwise the callback gets the resolved
            // title, including the fallback.
            itemView.findViewById<AppCompatTextView>(R.id.tvTnCText).setOnClickListener {
                item.tncData?.let { data ->
                    onTnCAndPrivacy.onContentClicked(tncTitle, data)
                }
            }

            itemView.findViewById<AppCompatTextView>(R.id.tvPrivacy).setOnClickListener {
                item.privacyData?.let { data ->
                    onTnCAndPrivacy.onContentClicked(privacyTitle, data)
                }
            }
        }
    }
}
