/*
 * Drives the intro screen's list, where each Cell is drawn by whichever registered delegate
 * accepts it. The constructor wires eleven delegates and hands each the listener it reports to, so
 * taps go back to the host through these callbacks, not through the adapter. update replaces the
 * list and redraws all rows. The nested interfaces are what the host implements to react to
 * header, video, program and connect actions.
 */
package com.seltafen.fitness.intro.adapters

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.seltafen.fitness.intro.IntroHeaderCell
import com.seltafen.fitness.intro.IntroProgramsCell
import com.seltafen.fitness.intro.IntroProgramsItemCell
import com.seltafen.fitness.intro.IntroVideoCell
import com.seltafen.fitness.intro.delegates.IntroAboutMeDelegate
import com.seltafen.fitness.intro.delegates.IntroConnectDelegate
import com.seltafen.fitness.intro.delegates.IntroHeaderDelegate
import com.seltafen.fitness.intro.delegates.IntroItemDelegate
import com.seltafen.fitness.intro.delegates.IntroPacksDelegate
import com.seltafen.fitness.intro.delegates.IntroProgramsDelegate
import com.seltafen.fitness.intro.delegates.IntroTestimonialDelegate
import com.seltafen.fitness.intro.delegates.IntroTitleDelegate
import com.seltafen.fitness.intro.delegates.IntroTransformationsDelegate
import com.seltafen.fitness.intro.delegates.IntroVideoDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.home.cardView.adapter.HomeCardAdapter
import com.seltafen.fitness.ui.home.cardView.adapter.delegate.LiveSessionHomeDelegate
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.seltafen.fitness.ui.planpurchase.adapter.PlanPurchaseAdapter
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

/**
 * lifeCycleOwner and fragmentActivity are kept as public properties and are also read by the video
 * and header delegates during init.
 */
class IntroAdapter(
    val lifeCycleOwner: LifecycleOwner,
    val fragmentActivity: FragmentActivity,
    cellListener: HomeCardAdapter.CellListener,
    onCellClickListner: OnCellClickListner,
    onIntroProgramsListener: OnIntroProgramsListener,
    onIntroConnectListener: OnIntroConnectListener,
    onIntroBannerListener: OnIntroBannerListener,
    onIntroVideoListener: OnIntroVideoListener,
    interactionListener: PlanPurchaseAdapter.PackPurchaseInteractionListener
) : ListDelegationAdapter<List<Cell>>() {


    /**
     * The delegates manager asks delegates in the order they are added here and uses the first
     * that accepts a cell. A cell that two delegates match is drawn by the earlier one. A cell
     * that no delegate accepts cannot be shown.
     */
    init {

        delegatesManager.addDelegate(IntroHeaderDelegate(onIntroBannerListener, fragmentActivity))

        delegatesManager.addDelegate(IntroVideoDelegate(lifeCycleOwner, onIntroVideoListener))

        delegatesManager.addDelegate(IntroAboutMeDelegate(onCellClickListner))

        delegatesManager.addDelegate(IntroPacksDelegate(interactionListener))

        delegatesManager.addDelegate(IntroProgramsDelegate(onIntroProgramsListener))

        delegatesManager.addDelegate(IntroConnectDelegate(onIntroConnectListener))

        delegatesManager.addDelegate(IntroTitleDelegate(onCellClickListner))

        delegatesManager.addDelegate(IntroItemDelegate(onCellClickListner))

        delegatesManager.addDelegate(IntroTransformationsDelegate(onCellClickListner))

        delegatesManager.addDelegate(IntroTestimonialDelegate(onCellClickListner))

        // This delegate gets a function reference to onCellClick, not the listener object, so it
        // can reach only that one callback of cellListener.
        delegatesManager.addDelegate(LiveSessionHomeDelegate(cellListener::onCellClick))

    }

    /**
     * Full refresh: setItems stores the list, and notifyDataSetChanged rebinds every row with no
     * diffing or item animations.
     */
    fun update(cells: List<Cell>) {
        setItems(cells)
        notifyDataSetChanged()
    }

    /**
     * Selecting a single program passes its IntroProgramsItemCell, while the two buttons pass the
     * enclosing IntroProgramsCell.
     */
    interface OnIntroProgramsListener {
        fun onProgramSelected(item: IntroProgramsItemCell)
        fun onPurchaseNowClicked(item: IntroProgramsCell)
        fun onExploreFreeWorkouts(item: IntroProgramsCell)
    }

    interface OnIntroBannerListener {
        fun onBannerButtonClicked(item: IntroHeaderCell)
    }

    /**
     * Neither callback takes an argument, so the handler gets no cell data.
     */
    interface OnIntroConnectListener {
        fun onMessageClicked()
        fun onBookVideoCallClicked()
    }

    interface OnIntroVideoListener {
        fun onReadMoreClicked(item: IntroVideoCell)
        fun onVideoClicked(item: IntroVideoCell)
    }
}
