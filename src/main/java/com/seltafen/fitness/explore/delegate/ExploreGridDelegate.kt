/*
 * Renders an explore section whose cell holds a nested list, shown as either a horizontal row or a
 * vertical grid. The delegate claims ExploreItemGridCell items and inflates item_explore_grid. On
 * each bind, the holder colours the section from the cell's colour strings and builds a layout
 * manager from the cell's direction and column count. It then installs a fresh
 * ExploreGridMultiAdapter over the cell's items. Taps on "see more" go to the shared listener
 * along with the whole cell.
 */
package com.seltafen.fitness.explore.delegate

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.adapter.ExploreGridMultiAdapter
import com.seltafen.fitness.explore.cell.ExploreItemGridCell
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.ExploreGridDirection
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class ExploreGridDelegate(
    val listener: ExploreAdapter.ExploreCellClickListener
) : AbsListItemAdapterDelegate<ExploreItemGridCell, Cell, ExploreGridDelegate.GridViewHolder>() {
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean =
        item is ExploreItemGridCell

    override fun onCreateViewHolder(parent: ViewGroup): GridViewHolder {
        return GridViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_explore_grid,
                parent,
                false
            )
        )
    }

    /**
     * Payloads are ignored, so a partial rebind still redoes the full setup through bind.
     */
    override fun onBindViewHolder(
        item: ExploreItemGridCell,
        holder: GridViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    inner class GridViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Styling runs first, then the nested list gets a new layout manager and adapter. A
         * recycled holder therefore never keeps the previous cell's nested list, and null items
         * become an empty list.
         */
        fun bind(item: ExploreItemGridCell) {
            with(itemView) {
                adjustView(item)
                findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
                    getLayoutManager(item, itemView)
                findViewById<RecyclerView>(R.id.recycler_view).adapter =
                    ExploreGridMultiAdapter(item.items ?: listOf(), listener)
                // Title and "see more" are shown only when the title is non-empty.
                Visibility(
                    item.title.isNotEmpty(),
                    findViewById(R.id.tv_title),
                    findViewById(R.id.tv_see_more)
                )
                with(findViewById<AppCompatTextView>(R.id.tv_title)) {
                    text = item.title
                }
                with(findViewById<AppCompatTextView>(R.id.tv_see_more)) {
                    // Color.parseColor throws IllegalArgumentException on a string it cannot
                    // parse, so colorAccent and colorBackground must be valid colour strings such
                    // as "#RRGGBB".
                    setTextColor(Color.parseColor(item.colorAccent))
                    TextViewCompat.setCompoundDrawableTintList(
                        this,
                        ColorStateList.valueOf(Color.parseColor(item.colorAccent))
                    )
                }
                with(findViewById<View>(R.id.view_accent)) {
                    setBackgroundColor(Color.parseColor(item.colorAccent))
                }
                // The accent bar gets its colour above but is hidden for every cell.
                Visibility(false, findViewById(R.id.view_accent))
                with(findViewById<AppCompatTextView>(R.id.tv_see_more)) {
                    setSafeOnClickListener {
                        listener.onSeeMoreClicked(item)
                    }
                }
            }
        }

        /**
         * Sets the vertical padding and nested-list margin from mergeable, title and position. For
         * example, a mergeable cell at position 3 gets dimen_15 top and dimen_20 bottom, and a
         * non-mergeable cell gets dimen_20 on both.
         */
        private fun adjustView(item: ExploreItemGridCell) {
            itemView.findViewById<ConstraintLayout>(R.id.layout_parent)
                .setBackgroundColor(Color.parseColor(item.colorBackground))

            itemView.findViewById<RecyclerView>(R.id.recycler_view)
                .setBackgroundColor(Color.parseColor(item.colorBackground))
            if (item.mergeable) {
                itemView.findViewById<ConstraintLayout>(R.id.layout_parent)
                    .setPadding(
                        0,
                        itemView.context.resources.getDimensionPixelSize(R.dimen.dimen_15),
                        0,
                        itemView.context.resources.getDimensionPixelSize(R.dimen.dimen_20)
                    )
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.layout_parent)
                    .setPadding(
                        0,
                        itemView.context.resources.getDimensionPixelSize(R.dimen.dimen_20),
                        0,
                        itemView.context.resources.getDimensionPixelSize(R.dimen.dimen_20)
                    )
            }
            // This runs after the mergeable branch, so the first row always gets dimen_20 top
            // padding, even when mergeable.
            if (adapterPosition == 0) {
                itemView.findViewById<ConstraintLayout>(R.id.layout_parent)
                    .setPadding(
                        0,
                        itemView.context.resources.getDimensionPixelSize(R.dimen.dimen_20),
                        0,
                        itemView.context.resources.getDimensionPixelSize(R.dimen.dimen_20)
                    )
            }

            val gridLayoutParams =
                itemView.findViewById<RecyclerView>(R.id.recycler_view).layoutParams as ViewGroup.MarginLayoutParams
            // The margin is 0 only for a mergeable cell with an empty title. Every other cell gets
            // dimen_5 between the header and the list.
            gridLayoutParams.topMargin =
                if (!TextUtils.isEmpty(item.title) || !item.mergeable)
                    itemView.context.resources.getDimensionPixelSize(R.dimen.dimen_5) else 0

            // The params are assigned back so the RecyclerView lays out again with the new margin.
            itemView.findViewById<RecyclerView>(R.id.recycler_view).layoutParams =
                gridLayoutParams
        }
    }

    /**
     * Any direction other than HORIZONTAL gives a vertical grid. The return type works because
     * GridLayoutManager extends LinearLayoutManager. GridLayoutManager throws if gridColumns
     * converts to less than 1.
     */
    private fun getLayoutManager(
        item: ExploreItemGridCell,
        itemView: View
    ): LinearLayoutManager {
        return if (item.gridDirection == ExploreGridDirection.HORIZONTAL)
            LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        else
            GridLayoutManager(itemView.context, item.gridColumns.toInt())
    }
}
