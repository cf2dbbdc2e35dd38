/*
 * Renders the profile footer row, a left and a right box that each show a text and, when a link is
 * present, a next arrow. bind reads the ProfileFooter from the cell, fills each side's text only
 * when it is non-blank, shows or hides each arrow from its link, and wires each box to the
 * optional clickListener with that side's text and link. isFooterDataEmpty decides whether the top
 * border is hidden.
 */
package com.seltafen.fitness.modules.profile.view.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.cell.UserProfileFooter
import com.seltafen.fitness.modules.profile.models.ProfileFooter
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class UserProfileFooterDelegate(
    private val clickListener: ((name: String, url: String) -> Unit)? = null,
) : AbsListItemAdapterDelegate<UserProfileFooter, Cell, UserProfileFooterDelegate.UserProfileFooterViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): UserProfileFooterViewHolder {
        return UserProfileFooterViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.user_profile_footer, parent, false),
            clickListener
        )
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is UserProfileFooter
    }

    override fun onBindViewHolder(
        item: UserProfileFooter,
        holder: UserProfileFooterViewHolder,
        payloads: MutableList<Any>,
    ) {
        holder.bind(item)
    }

    class UserProfileFooterViewHolder(
        itemView: View,
        private val clickListener: ((name: String, url: String) -> Unit)? = null,
    ) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: UserProfileFooter) {
            val footerData = item.footer

            // Both boxes use the same inner ids, so the text view is found inside leftBox or
            // rightBox by the shared id tvItemText.
            if (footerData.leftText.isNullOrBlank().not()) {
                itemView.findViewById<View>(R.id.leftBox)
                    .findViewById<AppCompatTextView>(R.id.tvItemText).text =
                    footerData.leftText
            }
            if (footerData.rightText.isNullOrBlank().not()) {
                itemView.findViewById<View>(R.id.rightBox)
                    .findViewById<AppCompatTextView>(R.id.tvItemText).text =
                    footerData.rightText
            }

            // The arrow depends on the link alone, so for example leftText "Terms" with a null
            // leftLink shows the text with the arrow GONE.
            if (footerData.leftLink.isNullOrBlank().not()) {
                itemView.findViewById<View>(R.id.leftBox)
                    .findViewById<AppCompatImageView>(R.id.ivNext).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.leftBox)
                    .findViewById<AppCompatImageView>(R.id.ivNext).visibility = View.GONE
            }
            if (footerData.rightLink.isNullOrBlank().not()) {
                itemView.findViewById<View>(R.id.rightBox)
                    .findViewById<AppCompatImageView>(R.id.ivNext).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.rightBox)
                    .findViewById<AppCompatImageView>(R.id.ivNext).visibility = View.GONE
            }

            // Only a null link suppresses the callback, and the side's text is force-unwrapped, so
            // a side that has a link must also carry text.
            itemView.findViewById<View>(R.id.leftBox).setOnClickListener {
                footerData.leftLink?.let { link ->
                    clickListener?.invoke(footerData.leftText!!, link)
                }
            }
            itemView.findViewById<View>(R.id.rightBox).setOnClickListener {
                footerData.rightLink?.let { link ->
                    clickListener?.invoke(footerData.rightText!!, link)
                }
            }

            // INVISIBLE hides the border while keeping its space in the layout.
            if (isFooterDataEmpty(footerData)) {
                itemView.findViewById<View>(R.id.topBorder).visibility = View.INVISIBLE
            }
        }

        /**
         * True only when all four fields are null or blank; for example leftText "" and rightText
         * " " with both links null gives true.
         */
        private fun isFooterDataEmpty(footerData: ProfileFooter): Boolean {
            val leftText = footerData.leftText
            val rightText = footerData.rightText
            val leftLink = footerData.leftLink
            val rightLink = footerData.rightLink

            return leftText.isNullOrBlank() && rightText.isNullOrBlank() && leftLink.isNullOrBlank() && rightLink.isNullOrBlank()
        }
    }
}
