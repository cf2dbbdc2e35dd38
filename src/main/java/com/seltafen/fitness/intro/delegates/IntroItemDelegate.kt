/*
 * Renders one intro list row, an IntroItemCell, as a card with a circular image, a title and an
 * optional arrow. It registers as the AdapterDelegates delegate for that cell type. bind picks the
 * image in two steps: a cell url is loaded as a circular image with any tint removed. Without a
 * url, the cell's IntroType selects a bundled icon, tinted with the trainer's home colour from
 * TrainerRepository when there is one, or with a fixed per-type colour otherwise. Taps on the
 * whole row are forwarded with the cell to the OnCellClickListner given at construction.
 */
package com.seltafen.fitness.intro.delegates

import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.IntroItemCell
import com.seltafen.fitness.intro.IntroType
import com.seltafen.fitness.support.extension.loadCircularImage
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.seltafen.repository.core.TrainerRepository
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_intro.view.*

class IntroItemDelegate(val onCellClickListener: OnCellClickListner) :
    AbsListItemAdapterDelegate<IntroItemCell, Cell, IntroItemDelegate.IntroItemViewHolder>() {

    // Inner, so bind can reach onCellClickListener of the enclosing delegate.
    inner class IntroItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(introCell: IntroItemCell) {
            // This is read again on every bind. It is null when getTrainer or getHomeTintColor
            // yields null, which sends each icon branch to its per-type colour resource.
            val tintColor: Int? =
                TrainerRepository.getTrainer()?.getHomeTintColor()?.let {
                    // Every hash is removed and one is prefixed, so a stored abc123 or #abc123
                    // both become #abc123. Color.parseColor throws IllegalArgumentException if the
                    // result is not a colour string it accepts.
                    Color.parseColor("#${it.replace("#", "")}")
                }
            // Without a loadable image url, fall back to the type's default icon
            introCell.url?.let { url ->
                itemView.ivImage.clearColorFilter()
                // The tint is cleared just above because a recycled view may still hold the filter
                // that the fallback branch set for an earlier cell.
                itemView.ivImage.loadCircularImage(url)
            }
                    ?: run {
                        // Each listed type sets its own icon and tints it. COMPLETE_ONBOARDING and
                        // FAQ share the yellow fallback, and types not listed leave the image as
                        // it already was.
                        when (introCell.type) {
                            IntroType.COMPLETE_ONBOARDING -> {
                                itemView.ivImage.apply {
                                    setImageResource(R.drawable.ic_complete_profile)
                                    // The trainer tint, when present, wins over the per-type
                                    // colour. For example, with no trainer tint this icon gets
                                    // intro_card_yellow.
                                    setColorFilter(
                                        tintColor ?: ContextCompat.getColor(
                                            itemView.context,
                                            R.color.intro_card_yellow
                                        )
                                    )
                                }
                            }
                            IntroType.EXPLORE_PLAN -> {
                                itemView.ivImage.apply {
                                    setImageResource(R.drawable.ic_explore_plans)
                                    setColorFilter(
                                        tintColor ?: ContextCompat.getColor(
                                            itemView.context,
                                            R.color.intro_card_green
                                        )
                                    )
                                }
                            }
                            IntroType.CONNECT_TRAINER -> {
                                itemView.ivImage.apply {
                                    setImageResource(R.drawable.ic_connect_trainer)
                                    setColorFilter(
                                        tintColor ?: ContextCompat.getColor(
                                            itemView.context,
                                            R.color.intro_card_blue
                                        )
                                    )
                                }
                            }
                            IntroType.TRANSFORMATION -> {
                                itemView.ivImage.apply {
                                    setImageResource(R.drawable.ic_transformation)
                                    setColorFilter(
                                        tintColor ?: ContextCompat.getColor(
                                            itemView.context,
                                            R.color.intro_card_purple
                                        )
                                    )
                                }
                            }
                            IntroType.TESTIMONIALS -> {
                                itemView.ivImage.apply {
                                    setImageResource(R.drawable.ic_testimonial)
                                    setColorFilter(
                                        tintColor ?: ContextCompat.getColor(
                                            itemView.context,
                                            R.color.intro_card_red
                                        )
                                    )
                                }
                            }
                            IntroType.FAQ -> {
                                itemView.ivImage.apply {
                                    setImageResource(R.drawable.ic_faq)
                                    setColorFilter(
                                        tintColor ?: ContextCompat.getColor(
                                            itemView.context,
                                            R.color.intro_card_yellow
                                        )
                                    )
                                }
                            }
                            else -> {
                            }
                        }
                    }
            itemView.tvTitle.text = introCell.title
            // showArrow alone decides the trailing arrow, independent of the cell's type or url.
            Visibility(introCell.showArrow, itemView.ivArrow)
            // The whole row is the click target, and the listener gets the bound cell.
            itemView.setOnClickListener {
                onCellClickListener.onCellClick(introCell)
            }
            // outlineAmbientShadowColor and outlineSpotShadowColor exist only from API 28. Below
            // that, the card keeps the elevation and shadow from its layout, because the elevation
            // is set only inside this block.
            if (Build.VERSION.SDK_INT >= 28)
                with(itemView.layout_card) {
                    cardElevation = itemView.resources.getDimension(R.dimen.dimen_3)
                    outlineAmbientShadowColor =
                        ContextCompat.getColor(itemView.context, R.color.black)
                    outlineSpotShadowColor =
                        ContextCompat.getColor(itemView.context, R.color.black_shadow_revised)
                }


        }

    }

    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        // AdapterDelegates asks each delegate in turn. This one claims every IntroItemCell,
        // whatever its type or url.
        return item is IntroItemCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): IntroItemViewHolder {
        // attachToRoot is false because RecyclerView attaches item views itself. The parent is
        // still passed so the layout's params resolve against it.
        return IntroItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_intro, parent, false)
        )
    }

    override fun onBindViewHolder(
        item: IntroItemCell,
        holder: IntroItemViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so a partial update still runs the full bind.
        holder.bind(item)
    }
}
