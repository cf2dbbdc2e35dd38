/*
 * Renders the profile header cell in a RecyclerView built with the adapter-delegates library. The
 * adapter calls isForViewType to claim UserProfileHeader cells, onCreateViewHolder to inflate the
 * header layout, and onBindViewHolder to hand each item to the holder's bind. bind switches
 * between the active-plan and no-active-plan views, fills in name and email, sends avatar taps to
 * the delegate's click callback, and loads the avatar. The holder is an inner class, so it reads
 * setOnCellClick from the delegate directly.
 */
package com.seltafen.fitness.modules.profile.view.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.cell.UserProfileHeader
import com.seltafen.fitness.modules.profile.enums.ProfileSection
import com.seltafen.fitness.support.extension.loadCircularImageView
import com.seltafen.fitness.support.glide.LocalStorageFile
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.user_profile_header.view.*

@Deprecated(message = "Not in use")
class UserProfileHeaderDelegate(val setOnCellClick: (item: Int) -> Unit) :
    AbsListItemAdapterDelegate<UserProfileHeader, Cell, UserProfileHeaderDelegate.UserProfileHeaderViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): UserProfileHeaderViewHolder {
        return UserProfileHeaderViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.user_profile_header,
                parent,
                false
            )
        )
    }

    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        // Any other Cell type is left for another delegate on the same adapter.
        return item is UserProfileHeader
    }

    override fun onBindViewHolder(
        item: UserProfileHeader,
        holder: UserProfileHeaderViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so a partial update still rebinds the whole header.
        holder.bind(item)
    }

    inner class UserProfileHeaderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(item: UserProfileHeader) {
            val view = itemView
            with(view) {
                // Exactly one of the two plan views ends up visible. Only a duration of exactly 0
                // shows the no-plan view; any other value, negative included, shows the active
                // plan.
                if (item.duration == 0) {
                    no_active_plan.visibility = View.VISIBLE
                    active_plan.visibility = View.GONE
                } else {
                    no_active_plan.visibility = View.GONE
                    active_plan.visibility = View.VISIBLE
                }
                tvUserName.text = item.userName
                tvUserEmail.text = item.email

                ivUserImage.setOnClickListener {
                    // The ordinal is sent as a plain Int, so the receiver must compare it with
                    // ProfileSection ordinals. Reordering the enum changes the value.
                    setOnCellClick(ProfileSection.MY_PROFILE.ordinal)
                }

                // All three fields must be non-null. If any is null, the avatar view keeps
                // whatever image it already showed.
                if (item.picUrl != null && item.imageData != null && item.downloadRef != null) {
                    // The !! assertions rely on the null check on the line above.
                    ivUserImage.loadCircularImageView(
                        LocalStorageFile(
                            item.picUrl!!,
                            item.downloadRef!!
                        ), item.imageData
                    )
                }
            }

        }
    }

}
