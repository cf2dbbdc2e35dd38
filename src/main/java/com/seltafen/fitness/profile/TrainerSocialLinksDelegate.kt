/*
 * Shows a row of up to four social-link icons for a trainer profile in a RecyclerView built with
 * AdapterDelegates. The delegate claims each TrainerSocialLinksCell, inflates item_social_links
 * and passes binding to its inner view holder. The holder maps list indices 0–3 to four fixed
 * image views. It picks each icon from the link's name and sends that link's url to the listener
 * given at construction.
 */
package com.seltafen.fitness.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.OnLinkClickListener
import com.seltafen.fitness.R
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_social_links.view.*

class TrainerSocialLinksDelegate(val onLinkClickListener: OnLinkClickListener) :
        AbsListItemAdapterDelegate<TrainerSocialLinksCell, Cell, TrainerSocialLinksDelegate.TrainerSocialLinksViewHolder>() {

    // The adapter picks this delegate by runtime type alone; the list and position are not used.
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is TrainerSocialLinksCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): TrainerSocialLinksViewHolder {
        // attachToRoot is false so that the RecyclerView, not the inflater, adds the row to
        // parent.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_social_links, parent, false)
        return TrainerSocialLinksViewHolder(view)
    }

    // Payloads are ignored, so a partial update rebinds the whole row.
    override fun onBindViewHolder(item: TrainerSocialLinksCell, holder: TrainerSocialLinksViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    inner class TrainerSocialLinksViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Returns Unit only when the fourth link's click listener was set, otherwise null
        fun bind(item: TrainerSocialLinksCell): Unit? {
            // A null list or a short list hides the missing slots. For example, a two-link list
            // shows oneIv and twoIv and passes false for threeIv and fourIv. Entries past index 3
            // never appear.
            Visibility(item.list?.getOrNull(0) != null, itemView.oneIv)
            Visibility(item.list?.getOrNull(1) != null, itemView.twoIv)
            Visibility(item.list?.getOrNull(2) != null, itemView.threeIv)
            Visibility(item.list?.getOrNull(3) != null, itemView.fourIv)

            item.list?.getOrNull(0)?.apply {
                name?.let { itemView.oneIv.setImageResource(it.toLinkImage().resId) }
                // Name and url are checked separately, so an entry with a url but no name still
                // gets a click listener.
                url?.also { linkUrl -> itemView.oneIv.setOnClickListener { onLinkClickListener.onLinkClicked(linkUrl) } }
            }

            item.list?.getOrNull(1)?.apply {
                name?.let { itemView.twoIv.setImageResource(it.toLinkImage().resId) }
                url?.also { linkUrl -> itemView.twoIv.setOnClickListener { onLinkClickListener.onLinkClicked(linkUrl) } }
            }

            item.list?.getOrNull(2)?.apply {
                name?.let { itemView.threeIv.setImageResource(it.toLinkImage().resId) }
                url?.also { linkUrl -> itemView.threeIv.setOnClickListener { onLinkClickListener.onLinkClicked(linkUrl) } }
            }

            return item.list?.getOrNull(3)?.run {
                name?.let { itemView.fourIv.setImageResource(it.toLinkImage().resId) }
                url?.let { linkUrl -> itemView.fourIv.setOnClickListener { onLinkClickListener.onLinkClicked(linkUrl) } }
            }
        }
    }
}
