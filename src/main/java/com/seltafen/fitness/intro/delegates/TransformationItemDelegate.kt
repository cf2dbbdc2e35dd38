/*
 * Binds story rows for a RecyclerView list that is built with adapter delegates. isForViewType
 * claims TransformationItemCell entries, onCreateViewHolder inflates item_transformation, and
 * onBindViewHolder hands the cell to the view holder's bind. bind fills the name, handle, title
 * and story text and sets each part's visibility. It hides the detail container when every part is
 * gone, loads the avatar, sets up a photo pager with tabs, and forwards clicks to the listener
 * only when a handle exists. The fragmentActivity is used only to build each pager's adapter.
 */
package com.seltafen.fitness.intro.delegates

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.TransformationItemCell
import com.seltafen.fitness.intro.adapters.TransformationPagerAdapter
import com.seltafen.fitness.support.extension.loadCircularImage
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/**
 * onCellClickListener receives the bound cell when the avatar, name or handle is tapped, and only
 * for cells that have a non-empty handle.
 */
class TransformationItemDelegate(
    val onCellClickListener: OnCellClickListner,
    val fragmentActivity: FragmentActivity
) :
    AbsListItemAdapterDelegate<TransformationItemCell, Cell, TransformationItemDelegate.TransformationItemViewHolder>() {
    /**
     * Matching is by runtime type alone, so any other Cell subclass is left to another delegate;
     * the list and the position are not consulted.
     */
    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        return item is TransformationItemCell
    }

    override fun onBindViewHolder(
        item: TransformationItemCell,
        holder: TransformationItemViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so a partial change notification still rebinds the whole row.
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup): TransformationItemViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val binding = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_transformation, parent, false)
        return TransformationItemViewHolder(binding)
    }

    inner class TransformationItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(item: TransformationItemCell) {
            itemView.apply {
                findViewById<AppCompatTextView>(R.id.tvUserName).apply {
                    text = item.name
                }

                findViewById<AppCompatTextView>(R.id.tvHandle).apply {
                    // The handle line shows either the user title or the handle, and the title
                    // wins. With title "Coach" and handle "abc", the text is "Coach" with no
                    // underline. With an empty title, the text is "abc" and it is underlined. Both
                    // branches set the underline flag explicitly because recycled views keep the
                    // paint flags from an earlier bind.
                    Visibility(
                        !item.userTitle.isNullOrEmpty()
                                || !item.handle.isNullOrEmpty(), this
                    )
                    if (!item.userTitle.isNullOrEmpty()) {
                        paintFlags = paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                        text = item.userTitle
                    } else {
                        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                        text = item.handle
                    }

                }
                findViewById<AppCompatTextView>(R.id.tvTransformationTitle).apply {
                    text = item.title
                }

                findViewById<AppCompatTextView>(R.id.tvTransformationSubtitle).apply {
                    text = item.story
                }

                // These calls must run before the container check below, which reads back the
                // visibility each call leaves on its child view.
                Visibility(
                    !item.userTitle.isNullOrEmpty() || !item.handle.isNullOrEmpty(),
                    findViewById(R.id.tvHandle)
                )
                Visibility(!item.name.isNullOrEmpty(), findViewById(R.id.tvUserName))
                Visibility(!item.title.isNullOrEmpty(), findViewById(R.id.tvTransformationTitle))
                Visibility(!item.story.isNullOrEmpty(), findViewById(R.id.tvTransformationSubtitle))
                Visibility(!item.url.isNullOrEmpty(), findViewById(R.id.holderImage))

                // Hide the detail container only when every child is gone
                Visibility(
                    !(findViewById<View>(R.id.tvHandle).visibility == View.GONE
                            && findViewById<View>(R.id.holderImage).visibility == View.GONE
                            && findViewById<View>(R.id.tvUserName).visibility == View.GONE
                            && findViewById<View>(R.id.tvTransformationTitle).visibility == View.GONE
                            && findViewById<View>(R.id.tvTransformationSubtitle).visibility == View.GONE), findViewById(
                        R.id.userDetailContainer)
                )

                // ivImage is only ever made visible here. When url is empty, its parent
                // holderImage is the view toggled above.
                if (!item.url.isNullOrEmpty()) {
                    findViewById<AppCompatImageView>(R.id.ivImage).apply {
                        Visibility(true, this)
                        loadCircularImage(item.url)
                    }
                }

                findViewById<ViewPager2>(R.id.pager).apply {
                    // Each bind creates a new pager adapter and a new TabLayoutMediator. The empty
                    // tab configuration lambda leaves the tabs without text or icons.
                    adapter = TransformationPagerAdapter(fragmentActivity, item.pics)
                    TabLayoutMediator(
                        itemView.findViewById<TabLayout>(R.id.tabLayout),
                        this
                    ) { _, _ -> }.attach()
                    // Tabs show only for more than one picture. Null pics count as 0, so both null
                    // and a single picture hide the tabs, while 2 pictures show them.
                    Visibility((item.pics?.size ?: 0) > 1, itemView.findViewById<TabLayout>(R.id.tabLayout))
                }

                // The else branch clears the drawable and the listeners because holders are
                // reused. Without it, a row with no handle would keep the icon and forward a
                // previous item's clicks.
                if (!item.handle.isNullOrEmpty()) {
                    findViewById<AppCompatTextView>(R.id.tvHandle)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_instagram_small, 0)
                    findViewById<CardView>(R.id.holderImage).setOnClickListener {
                        onCellClickListener.onCellClick(item)
                    }
                    findViewById<AppCompatTextView>(R.id.tvUserName).setOnClickListener {
                        onCellClickListener.onCellClick(item)
                    }
                    findViewById<AppCompatTextView>(R.id.tvHandle).setOnClickListener {
                        onCellClickListener.onCellClick(item)
                    }
                } else {
                    findViewById<AppCompatTextView>(R.id.tvHandle)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    findViewById<CardView>(R.id.holderImage).setOnClickListener(null)
                    findViewById<AppCompatTextView>(R.id.tvUserName).setOnClickListener(null)
                    findViewById<AppCompatTextView>(R.id.tvHandle).setOnClickListener(null)
                }
            }
        }
    }
}
