/*
 * Click callback for a comparison card that forwards each tap to the owner's interaction listener
 * as a list position.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import android.view.View
import com.seltafen.fitness.modules.checkin.models.PhotoModel

internal class ComparisonCardClickHandler constructor(
    private val owner: ComparisonItemBindAction,
    private val screenWidth: Int,
    private val firstCheckInPhoto: PhotoModel,
    private val lastCheckInPhoto: PhotoModel
) :
    (View) -> Unit {
    /**
     * Reports the holder's adapter position at click time rather than at bind time. The width and
     * photo fields are not read here.
     */
    override fun invoke(it: View) {
        // adapterPosition is RecyclerView.NO_POSITION (-1) if the holder is unbound when the tap
        // lands.
        owner.interactionListener.onClicked(owner.holder.adapterPosition)
    }

}
