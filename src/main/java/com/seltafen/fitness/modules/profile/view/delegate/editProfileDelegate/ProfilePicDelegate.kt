/*
 * Shows a profile-picture cell in a delegate-based list adapter: it claims ProfilePicCell items,
 * inflates the profile-pic layout and binds either a circular image built from a local storage
 * file or the person's initials. Taps on the image, the initials or the edit button all call the
 * optional click listener with an empty string, the cell and its adapter position. The last
 * created view holder is kept in a public field, so outside code can toggle its loader through
 * showLoader.
 */
package com.seltafen.fitness.modules.profile.view.delegate.editProfileDelegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.modules.profile.cell.ProfilePicCell
import com.seltafen.fitness.support.extension.loadCircularImage
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.glide.LocalStorageFile
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.initials
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_user_profile_pic.view.*

class ProfilePicDelegate(private val clickListener: ((String, Cell, Int) -> Unit)? = null) :
    AbsListItemAdapterDelegate<ProfilePicCell, Cell, ProfilePicDelegate.CardAdapterViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is ProfilePicCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        // The holder is stored before it is returned, so profiePicViewHolder points at the most
        // recently created holder.
        this.profiePicViewHolder = CardAdapterViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.cell_user_profile_pic,
                    parent,
                    false
                )
        )
        return profiePicViewHolder
    }

    // The property is lateinit, so reading it before onCreateViewHolder has run throws
    // UninitializedPropertyAccessException.
    lateinit var profiePicViewHolder: CardAdapterViewHolder

    inner class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: ProfilePicCell) = with(this.itemView) {

            // Every bind hides the loader, so rebinding clears a loader turned on by showLoader.
            iv_pp_loader.visibility = View.GONE

            // Only shows the button; when editable is false, its visibility stays whatever the
            // layout or an earlier bind left.
            if(item.editable){
                clEditButton.visibility = View.VISIBLE
            }

            val isDisplayImage = item.downloadRef != null
            // Both views are first passed false, then the image gets isDisplayImage and the
            // initials get its negation, so the two always get opposite flags.
            Visibility(false, ivUserImage, placeholderInitials)
            Visibility(isDisplayImage, ivUserImage)
            Visibility(!isDisplayImage, placeholderInitials)
            if (item.downloadRef != null) {
                ivUserImage.loadCircularImage(
                    LocalStorageFile(
                        item.picUrl,
                        item.downloadRef
                    ), item.imageData
                )
            } else {
                // With an empty name the text is not set, so the view keeps its earlier text.
                if (item.name.isNotEmpty()) {
                    placeholderInitials.text = item.name.initials()
                }
            }

            placeholderInitials.setSafeOnClickListener {
                // adapterPosition is read when the tap happens, not when the cell is bound.
                clickListener?.invoke("",item,adapterPosition)
            }

            ivUserImage.setSafeOnClickListener {
                clickListener?.invoke("",item,adapterPosition)
            }

            clEditButton.setSafeOnClickListener {
                clickListener?.invoke("",item,adapterPosition)
            }
        }

        fun showLoader(show: Boolean) {
            if(show){
                itemView.iv_pp_loader.visibility = View.VISIBLE
            }else{
                itemView.iv_pp_loader.visibility = View.GONE
            }
        }
    }

    override fun onBindViewHolder(
        item: ProfilePicCell,
        holder: CardAdapterViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so every bind, partial or full, redraws the whole cell.
        return holder.bind(item)
    }
}
