/*
 * Renders the generic profile rows with the same delegate pattern as the header. Here the view
 * holder is a nested class, and onCreateViewHolder passes it the click callback. bind sets the
 * badge, icon, arrow drawable, text, bottom border and row click. It then decides whether the
 * arrow is shown. For Google Fit rows this depends on the connection status, and for other rows on
 * requiredNextImage. A final check lets the FitBit authorization state override that result for
 * FitBit rows.
 */
package com.seltafen.fitness.modules.profile.view.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.cell.UserProfileItem
import com.seltafen.fitness.modules.profile.enums.ProfileSection
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.repository.fitbit.FitBitApiManager
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.user_profile_item.view.*

class UserProfileItemDelegate(private val setOnCellClick: (item: Int) -> Unit) :
    AbsListItemAdapterDelegate<UserProfileItem, Cell, UserProfileItemDelegate.UserProfileItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): UserProfileItemViewHolder {
        return UserProfileItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.user_profile_item, parent, false
            ),setOnCellClick
        )
    }

    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        return item is UserProfileItem
    }

    override fun onBindViewHolder(
        item: UserProfileItem,
        holder: UserProfileItemViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    // Because the class is not inner, the callback must be passed in through the constructor.
    class UserProfileItemViewHolder(itemView: View,private val setOnCellClick: (Int) -> Unit) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(item: UserProfileItem) {
            val view = itemView
            with(view) {
                ivBadge.run {
                    Visibility(item.showBadge, this)
                }
                // titleImage and nextImage are drawable resource ids, resolved against the row
                // view's context.
                ivItemImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        item.titleImage
                    )
                )
                ivNext.setImageDrawable(ContextCompat.getDrawable(context, item.nextImage))
                // Because of the safe call, the text is simply not set when the synthetic lookup
                // returns null.
                tvItemText?.text = item.titleText

                userProfileLayout.setOnClickListener {
                    // item.type is passed on unchanged. The checks below treat it as a
                    // ProfileSection ordinal.
                    setOnCellClick(item.type)
                }

                // INVISIBLE keeps the border's layout space, so rows keep the same height whether
                // or not the border is drawn.
                if (item.bottomBar.not()) {
                    bottomBorder.visibility = View.INVISIBLE
                } else {
                    bottomBorder.visibility = View.VISIBLE
                }

                // Google Fit rows ignore requiredNextImage. Their arrow shows only when
                // checkGoogleFitStatus returns true, and is GONE otherwise.
                if (item.type == ProfileSection.GOOGLE_FIT.ordinal) {
                    if (GoogleFitApi.checkGoogleFitStatus(context)) {
                        ivNext.visibility = View.VISIBLE
                    } else
                        ivNext.visibility = View.GONE
                } else {
                    if (item.requiredNextImage) {
                        ivNext.visibility = View.VISIBLE
                    } else {
                        ivNext.visibility = View.GONE
                    }
                }
                // This check runs after the branch above, so for FitBit rows it replaces the
                // requiredNextImage result. For example, a FitBit row with requiredNextImage true
                // but no authorization ends up INVISIBLE, not VISIBLE.
                if(item.type == ProfileSection.FITBIT.ordinal){
                    if (FitBitApiManager.isAuthorized()){
                        ivNext.visibility = View.VISIBLE
                    } else {
                        ivNext.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

}
