/*
 * Renders the intro list's header cell for an AdapterDelegates adapter: isForViewType claims
 * IntroHeaderCell items, onCreateViewHolder inflates item_intro_header, and onBindViewHolder hands
 * the cell to the holder's bind. When the cell carries images, binding shows a banner pager with
 * tab indicators; otherwise it shows a single static image. It also wires the header button back
 * to the listener given at construction.
 */
package com.seltafen.fitness.intro.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.IntroHeaderCell
import com.seltafen.fitness.intro.adapters.BannerPagerAdapter
import com.seltafen.fitness.intro.adapters.IntroAdapter
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.google.android.material.tabs.TabLayoutMediator
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_intro_header.view.*

class IntroHeaderDelegate(
    val onIntroBannerListener: IntroAdapter.OnIntroBannerListener,
    val fragmentActivity: FragmentActivity
) :
    AbsListItemAdapterDelegate<IntroHeaderCell, Cell, IntroHeaderDelegate.IntroHeaderViewHolder>() {

    // Inner, so bind can reach the delegate's fragmentActivity and onIntroBannerListener.
    inner class IntroHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(introHeaderCell: IntroHeaderCell) {

            Visibility(introHeaderCell.title?.isNotEmpty() == true, itemView.tvTitle)
            Visibility(introHeaderCell.subtitle?.isNotEmpty() == true, itemView.tvSubtitle)

            itemView.tvTitle.text = introHeaderCell.title
            itemView.tvSubtitle.text = introHeaderCell.subtitle
            if (introHeaderCell.images != null) {
                itemView.tabLayout.visibility = View.VISIBLE
                itemView.imageIv.visibility = View.GONE
                // The pager adapter is rebuilt from the current cell on every bind, so a recycled
                // holder does not keep an earlier cell's banners.
                itemView.viewPager.adapter = BannerPagerAdapter(
                    fragmentActivity, introHeaderCell.images
                )
                // This overrides the VISIBLE set above. With one image, size > 1 is false, so
                // indicators are requested only when there is more than one page.
                Visibility(introHeaderCell.images.size > 1, itemView.tabLayout)
                // Links the tabs to the pager's pages. The empty configuration block gives each
                // tab no text or icon.
                TabLayoutMediator(itemView.tabLayout, itemView.viewPager) { tab, position ->
                }.attach()
            } else {
                itemView.imageIv.visibility = View.VISIBLE
                itemView.tabLayout.visibility = View.GONE
            }
            // A non-null buttonText, even an empty one, takes the shown path; only null takes the
            // hidden one.
            introHeaderCell.buttonText?.let { text ->
                Visibility(true, itemView.headerBtn)
                itemView.headerBtn.text = text
            } ?: Visibility(false, itemView.headerBtn)
            // The listener receives the whole bound cell rather than a position.
            itemView.headerBtn.setOnClickListener {
                onIntroBannerListener.onBannerButtonClicked(introHeaderCell)
            }
        }
    }


    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        return item is IntroHeaderCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): IntroHeaderViewHolder {
        return IntroHeaderViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_intro_header, parent, false)
        )
    }

    override fun onBindViewHolder(
        item: IntroHeaderCell,
        holder: IntroHeaderViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }
}
