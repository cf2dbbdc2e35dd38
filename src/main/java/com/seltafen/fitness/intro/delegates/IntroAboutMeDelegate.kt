/*
 * Renders the about-me card of the intro list. The delegate claims IntroAboutMeCell items and
 * inflates item_intro_about_me for them. bind fills the name and subtitle, loads the optional
 * picture, and forwards taps to the owner's OnCellClickListner. On API 28 and later it also sets
 * the card's elevation and its ambient and spot shadow colours.
 */
package com.seltafen.fitness.intro.delegates

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.IntroAboutMeCell
import com.seltafen.fitness.support.extension.loadImagePlaceHolder
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.google.android.material.card.MaterialCardView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class IntroAboutMeDelegate(val onCellClickListener: OnCellClickListner) :
    AbsListItemAdapterDelegate<IntroAboutMeCell, Cell, IntroAboutMeDelegate.IntroAboutViewHolder>() {
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is IntroAboutMeCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): IntroAboutViewHolder {
        return IntroAboutViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(com.seltafen.fitness.R.layout.item_intro_about_me, parent, false)
        )
    }

    override fun onBindViewHolder(
        item: IntroAboutMeCell,
        holder: IntroAboutViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    inner class IntroAboutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: IntroAboutMeCell) {
            itemView.findViewById<AppCompatTextView>(R.id.tvTitle).run {
                text = item.name
            }
            itemView.findViewById<AppCompatTextView>(R.id.tvSubTitle).run {
                text = item.subTitle
            }
            // Read once into a local so the null check and the load below work on the same value.
            val pic = item.pic
            // The image view is handled in both branches because rows are recycled; a holder
            // reused from a card with a picture would otherwise keep that earlier image and
            // visibility state.
            if (pic != null) {
                Visibility(true, itemView.findViewById(R.id.ivImage))
                itemView.findViewById<AppCompatImageView>(R.id.ivImage).run {
                    loadImagePlaceHolder(
                        this,
                        pic.optimizedImageUrl(),
                        R.drawable.ic_placeholder_small
                    )
                }
            } else {
                Visibility(false, itemView.findViewById(R.id.ivImage))
            }
            // Reset on each bind so the click reports the cell currently shown, not one from an
            // earlier bind of this recycled holder.
            itemView.setOnClickListener {
                onCellClickListener.onCellClick(item)
            }
            // setOutlineAmbientShadowColor and setOutlineSpotShadowColor exist only from API 28,
            // so this whole styling block, elevation included, is skipped on older devices, where
            // the card keeps whatever elevation the layout gives it.
            if (Build.VERSION.SDK_INT >= 28) {
                itemView.findViewById<MaterialCardView>(R.id.layout_card).run {
                    this.cardElevation = itemView.resources.getDimension(R.dimen.margin_6)
                }

                // The ambient shadow uses plain black while the spot shadow below uses
                // black_shadow_revised, so the two parts of the shadow can differ in tone.
                itemView.findViewById<MaterialCardView>(R.id.layout_card).run {
                    this.setOutlineAmbientShadowColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.black
                        )
                    )
                }
                itemView.findViewById<MaterialCardView>(R.id.layout_card)
                    .run {
                        this.setOutlineSpotShadowColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.black_shadow_revised
                            )
                        )
                    }

            }
        }
    }
}
