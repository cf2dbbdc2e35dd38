/*
 * Shows testimonial cells as rows in a RecyclerView adapter assembled from adapter delegates.
 * isForViewType claims TestimonialItemCell items, onCreateViewHolder inflates the testimonial
 * layout, and onBindViewHolder sets the row width before the holder fills in text, image and click
 * handlers. The holder captures the inflated width once, so a row narrowed for one item can be
 * widened again when recycled for a fillWidth item. Every click is reported through the listener
 * given to the constructor, with the bound item as argument.
 */
package com.seltafen.fitness.intro.delegates

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.TestimonialItemCell
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.loadCircularImage
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_intro_testimonial.view.*

class IntroTestimonialItemDelegate(val onCellClickListener: OnCellClickListner) :
    AbsListItemAdapterDelegate<TestimonialItemCell, Cell, IntroTestimonialItemDelegate.IntroTestimonialItemHolder>() {

    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        return item is TestimonialItemCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): IntroTestimonialItemHolder {
        return IntroTestimonialItemHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_intro_testimonial, parent, false)
        )
    }

    override fun onBindViewHolder(
        item: TestimonialItemCell,
        holder: IntroTestimonialItemHolder,
        payloads: MutableList<Any>
    ) {
        // Narrowed when fillWidth is false; a fillWidth item gets the layout's width back on a
        // recycled holder.
        if (!item.fillWidth) {
            val params = holder.itemView.layoutParams
            // Width is 85% of getScreenWidth(): a 1080 px value gives 918.0, which toInt truncates
            // to 918.
            val itemWidth = getScreenWidth() * 0.85
            params.width = itemWidth.toInt()
        } else {
            holder.itemView.layoutParams.width = holder.defaultWidth
        }
        holder.bind(item)
    }

    inner class IntroTestimonialItemHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Read in the constructor, before any bind changes it, so it keeps the layout's own width,
         * which may be a MATCH_PARENT or WRAP_CONTENT constant rather than pixels.
         */
        val defaultWidth: Int = itemView.layoutParams.width

        fun bind(item: TestimonialItemCell) {
            with(itemView){
                tvTestimonial.text = item.testimonial
                // holderImage follows whether url is non-empty, and ivImage is also passed to
                // Visibility only when a url exists.
                Visibility(!item.url.isNullOrEmpty(),holderImage)
                if (!item.url.isNullOrEmpty()) {
                    Visibility(true,holderImage,ivImage)
                    ivImage.loadCircularImage(item.url)
                }
                Visibility(!item.name.isNullOrEmpty(),tvUserName)
                tvUserName.text = item.name

                // The underline flag is added only when userTitle is empty, which is exactly when
                // tvHandle shows the handle.
                if(item.userTitle.isNullOrEmpty()){
                    tvHandle.paintFlags = tvHandle.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                }

                // userTitle takes precedence over handle, and tvHandle is made visible when either
                // of them is non-empty.
                tvHandle.text  = if(!item.userTitle.isNullOrEmpty()) item.userTitle else item.handle

                Visibility(item.userTitle.isNullOrEmpty().not() || item.handle.isNullOrEmpty().not(),tvHandle)

                // A non-empty handle puts the ic_instagram_small drawable at the end of tvHandle
                // and makes the image, the name and the handle report clicks. The else branch
                // removes the drawable and those listeners, so a recycled holder keeps none from
                // an item that had a handle.
                if(item.handle.isNullOrEmpty().not()) {
                    tvHandle.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_instagram_small,0)

                    holderImage.setOnClickListener {
                        onCellClickListener.onCellClick(item)
                    }
                    tvUserName.setOnClickListener {
                        onCellClickListener.onCellClick(item)
                    }
                    tvHandle.setOnClickListener {
                        onCellClickListener.onCellClick(item)
                    }
                } else {

                    tvHandle.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)

                    holderImage.setOnClickListener(null)
                    tvUserName.setOnClickListener(null)
                    tvHandle.setOnClickListener(null)
                }

                // The whole row reports the item on any tap, whether or not a handle exists.
                // Setting this on every bind makes a recycled holder report its current item.
                setOnClickListener {
                    onCellClickListener.onCellClick(item)
                }
            }
        }
    }


}
