/*
 * Shows a ProfilePicCell as a profile banner. The banner has either a remote image with a
 * placeholder or a text avatar drawn from the name, plus an edit button that is shown for editable
 * cells. Taps on the image, the avatar or the edit button all go to the one optional callback.
 * onCreateViewHolder stores each new holder in profiePicViewHolder, so code holding the delegate
 * can call showLoader on it. Reading that field before any holder exists throws
 * UninitializedPropertyAccessException.
 */
package com.seltafen.fitness.modules.profile.view.delegate.aboutTrainerDelegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.cell.ProfilePicCell
import com.seltafen.fitness.support.extension.loadImagePlaceHolder
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.extension.textAvatar
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_trainer_profile_pic_banner.view.*

class TrainerProfilePicDelegate(
    val clickListener: ((imagePath: String, cell: Cell, position: Int) -> Unit)? = null,
    ) :
    AbsListItemAdapterDelegate<ProfilePicCell, Cell, TrainerProfilePicDelegate.CardAdapterViewHolder>() {
    // Holds the holder created most recently. If several ProfilePicCells are shown, it may not be
    // the holder for a given item.
    lateinit var profiePicViewHolder: CardAdapterViewHolder

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is ProfilePicCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_trainer_profile_pic_banner, parent, false)
            .run { CardAdapterViewHolder(this) }
            .also { profiePicViewHolder = it }
    }

    // Payloads are ignored, so each update reruns the full bind.
    override fun onBindViewHolder(
        item: ProfilePicCell,
        holder: CardAdapterViewHolder,
        payloads: MutableList<Any>,
    ) {
        holder.bind(item)
    }

    // An inner class, so it can read the delegate's clickListener.
    inner class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * bind hides the loader again, so a loader shown here lasts only until the next bind of
         * this holder.
         */
        fun showLoader(show: Boolean) {
            if (show) itemView.iv_pp_loader.visibility = View.VISIBLE
            else itemView.iv_pp_loader.visibility = View.GONE
        }

        fun bind(item: ProfilePicCell) {
            itemView.iv_pp_loader.visibility = View.GONE
            if (item.editable) {
                itemView.clEditButton.visibility = View.VISIBLE
            }

            // Which view is shown depends on downloadRef, while the image loaded comes from
            // picUrl. For example, a non-null downloadRef shows ivUserImage and hides the avatar.
            // A null downloadRef draws the avatar from name and hides the image.
            if (item.downloadRef != null) {
                itemView.ivUserImage.loadImagePlaceHolder(
                    optimizedImageUrl(item.picUrl),
                    R.drawable.ic_placeholder_big
                )
                itemView.ivUserImage.visibility = View.VISIBLE
                itemView.ivUserAvtar.visibility = View.GONE
            } else {
                itemView.ivUserAvtar.textAvatar(item.name)
                itemView.ivUserImage.visibility = View.GONE
                itemView.ivUserAvtar.visibility = View.VISIBLE
            }


            // All three listeners send an empty imagePath and the cell. adapterPosition is read at
            // tap time, so it gives the current position, or NO_POSITION (-1) if the holder is not
            // attached.
            itemView.ivUserAvtar.setSafeOnClickListener {
                clickListener?.invoke("", item, adapterPosition)

            }
            itemView.ivUserImage.setSafeOnClickListener {
                clickListener?.invoke("", item, adapterPosition)
            }

            itemView.clEditButton.setSafeOnClickListener {
                clickListener?.invoke("", item, adapterPosition)
            }

        }


    }
}
