/*
 * Renders SessionHomeCell items as 2:1 video-session cards in a RecyclerView built with
 * AdapterDelegates, and shows a live start countdown on a card whose session is near.
 * isForViewType claims the cell type, onCreateViewHolder inflates the layout, and onBindViewHolder
 * passes each item to the holder's bind. bind sets the size, texts, background, click handling and
 * margins. The delegate shares one Timer and the holder that owns it, so at most one card counts
 * down at a time. bind replaces or releases that timer, and onViewRecycled cancels it when its
 * owner is recycled.
 */
package com.seltafen.fitness.ui.home.cardView.adapter.delegate

import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.cell.homeActivity.SessionHomeCell
import com.seltafen.fitness.support.extension.CalendarExtension
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.support.utils.getMinuteSecond
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.util.ConfigUtils
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class LiveSessionHomeDelegate(private val onCellClick:(Cell)->Unit) : AbsListItemAdapterDelegate<SessionHomeCell, Cell, LiveSessionHomeDelegate.SessionHomeViewHolder>() {
    /**
     * The delegate's single countdown timer. Binding a card inside the five-minute window cancels
     * any earlier timer before starting a new one, so no more than one runs.
     */
    var timer: Timer? = null
    /**
     * The holder the running timer updates. bind and onViewRecycled compare against it by
     * reference, so only the owner can stop the timer.
     */
    private var timerHolder: SessionHomeViewHolder? = null
    override fun onCreateViewHolder(parent: ViewGroup): SessionHomeViewHolder {
        return SessionHomeViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.session_home_delegate, parent, false),
            onCellClick
        )
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is SessionHomeCell
    }

    override fun onBindViewHolder(
        item: SessionHomeCell,
        holder: SessionHomeViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    /**
     * Stops the countdown only if the recycled holder owns it, so the timer stops writing into a
     * view that is about to show another item. Recycling any other holder leaves the timer
     * running.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (timerHolder == holder) {
            timer?.cancel()
            timer = null
            timerHolder = null
        }
    }

    /**
     * Declared inner so bind can read and replace the delegate's timer and timerHolder.
     */
    inner class SessionHomeViewHolder(itemView: View, private val onClick: (Cell) -> Unit) :
        RecyclerView.ViewHolder(itemView) {


        fun bind(item: SessionHomeCell) {
            itemView.apply {
                val metrics = context.resources.displayMetrics
                // Rounds 30dp to pixels. For example, density 2.75 gives 82.5 + 0.5 = 83px. With
                // item.width 1080 the card becomes 997px wide and 498px tall.
                val marginPx = (30 * metrics.density + 0.5f).toInt()
                val cardWidth = item.width - marginPx
                findViewById<CardView>(R.id.cv_session).requestLayout()
                findViewById<CardView>(R.id.cv_session).layoutParams.height =
                    (cardWidth / 2.0f).toInt()
                findViewById<CardView>(R.id.cv_session).layoutParams.width = cardWidth
                val cal = Calendar.getInstance()
                cal.time = item.date.toDate()
                findViewById<AppCompatTextView>(R.id.tvSessionTime).text = getSessionTime(cal)
                findViewById<AppCompatTextView>(R.id.tvSessionDuration).text =
                    getSessionDuration(item, resources)
                // Intro sessions get the consultation-call title and others the video-call title.
                // The same flag later chooses the margins.
                findViewById<AppCompatTextView>(R.id.tvTitle).text = (if (item.isIntro) {
                    context.getString(com.seltafen.fitness.ui.R.string.consultationCall)
                } else {
                    context.getString(com.seltafen.fitness.ui.R.string.videoCallTitle)
                })
                findViewById<AppCompatTextView>(R.id.tvSessionDate).text =
                    DateHelper.parseDate(cal.time, "EEE, dd MMM")
                // The background is a gradient of the configured live-session colours, running
                // top-right to bottom-left, with 12dp converted to pixels as the last argument.
                findViewById<ConstraintLayout>(R.id.cl_session).background =
                    ViewUtils.getGradientDrawable(
                        ConfigUtils.getLiveSessionColors(),
                        GradientDrawable.Orientation.TR_BL,
                        dipToPixels(context, 12.0f).toFloat()
                    )
                // The overlay icon's show flag follows the item's pattern setting, while the gloss
                // overlay is always passed true.
                Visibility(
                    show = item.showsHomeCardPattern,
                    views = *arrayOf(itemView.findViewById(R.id.iv_overlay_icon))
                )
                Visibility(
                    true,
                    itemView.findViewById(R.id.iv_overlay_gloss)
                )
                findViewById<AppCompatImageView>(R.id.iv_overlay_icon).setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_video_cam_white_outline)
                )
                // Show a running countdown once the session is at most five minutes away
                if ((
                    CalendarExtension
                        .addField(cal, Calendar.MINUTE, -5)
                        .before(
                            Calendar.getInstance()
                        )
                    )
                ) {
                    // This point is reached when the session start minus five minutes is before
                    // now, which includes sessions already under way. Cancelling the existing
                    // timer first moves the countdown to this card.
                    timer?.cancel()
                    timer = Timer()
                    timerHolder = this@SessionHomeViewHolder
                    // Ticks at once and then every 1000 ms on the Timer's own thread. Each tick
                    // posts updateStartTime to the main dispatcher because views may only be
                    // changed on the UI thread.
                    timer?.scheduleAtFixedRate(
                        object : TimerTask() {
                            override fun run() {
                                CoroutineScope(Dispatchers.Main).launch {
                                    updateStartTime(itemView, item)
                                }
                            }
                        },
                        0, 1000
                    )
                } else {
                    // Only the owning holder releases the timer, so binding a card outside the
                    // window does not stop another card's countdown. The text is cleared because a
                    // reused view may still show an old countdown.
                    if (timerHolder == this@SessionHomeViewHolder) {
                        timer?.cancel()
                        timer = null
                        timerHolder = null
                    }
                    findViewById<AppCompatTextView>(R.id.tvStatIn).text = ""
                }
                findViewById<CardView>(R.id.cv_session).setOnClickListener {
                    onCellClick(item)
                }

                // Intro cards get equal top and bottom spacing from dimen_20. Other cards get
                // card_vertical_margin on top and nothing below. Start and end both use
                // card_margin_start.
                val params = itemView.layoutParams as ViewGroup.MarginLayoutParams
                if (item.isIntro) {
                    val startMargins = itemView.context.resources
                        .getDimensionPixelOffset(R.dimen.card_margin_start)
                    val verticalMargins = itemView.context.resources
                        .getDimensionPixelOffset(com.seltafen.fitness.ui.R.dimen.dimen_20)
                    params.setMargins(
                        startMargins,
                        verticalMargins,
                        startMargins,
                        verticalMargins
                    )
                } else {
                    val startMargins = itemView.context.resources
                        .getDimensionPixelOffset(R.dimen.card_margin_start)
                    val topMargin = itemView.context.resources
                        .getDimensionPixelOffset(com.seltafen.fitness.ui.R.dimen.card_vertical_margin)
                    val bottomMargin = 0
                    params.setMargins(
                        startMargins,
                        topMargin,
                        startMargins,
                        bottomMargin
                    )
                }
                // Assigning the params back makes the item view apply the new margins.
                itemView.layoutParams = params
                // Elevation and shadow colours are set only on API 28 and later, where the outline
                // shadow colour setters exist.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    findViewById<CardView>(R.id.cv_session).cardElevation =
                        itemView.resources.getDimension(R.dimen.margin_6)
                    findViewById<CardView>(R.id.cv_session).outlineAmbientShadowColor =
                        ContextCompat.getColor(context, R.color.black_shadow)
                    findViewById<CardView>(R.id.cv_session).outlineSpotShadowColor =
                        ContextCompat.getColor(context, R.color.black_shadow)
                }
            }
        }

        /**
         * Computes the milliseconds until item.date. For example, 125,400 ms becomes 125 whole
         * seconds, which go through getMinuteSecond into startsInMessage. Long division truncates
         * toward zero, so a start less than a second in the past still gives 0 and shows the
         * countdown. callStarted appears only once a full second has passed.
         */
        fun updateStartTime(view: View, item: SessionHomeCell) {
            view.apply {
                val currentCal = Calendar.getInstance()
                val cal = Calendar.getInstance()
                cal.time = item.date.toDate()
                val diffTime = cal.timeInMillis - currentCal.timeInMillis
                if ((diffTime / 1000) < 0) {
                    findViewById<AppCompatTextView>(R.id.tvStatIn).text = resources.getString(
                        com.seltafen.fitness.ui.R.string.callStarted
                    )
                } else {
                    findViewById<AppCompatTextView>(R.id.tvStatIn).text = resources.getString(
                        com.seltafen.fitness.ui.R.string.startsInMessage,
                        getMinuteSecond((diffTime / 1000).toInt())
                    )
                }
            }
        }

    /**
     * Builds text such as "45 mins" and shrinks it from index 2, the end of the number, to the
     * end. The space and unit therefore render at 60% size, and TextUtils.concat returns the
     * result as a CharSequence with the span kept.
     */
    private fun getSessionDuration(item: SessionHomeCell, resources: Resources): CharSequence {
        val string = SpannableString(item.duration.toString() + " " + resources.getString(R.string.mins))
        string.setSpan(
            RelativeSizeSpan(0.6f),
            item.duration.toString().length,
            string.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return TextUtils.concat(string)
    }

    /**
     * Formats the time as "hh:mm aaa" in lower case, for example "09:30 am". The span starts at
     * index 5, right after the fixed-width hh:mm, so the space and am/pm marker are drawn at 60%
     * size.
     */
    private fun getSessionTime(cal: Calendar): CharSequence {
        val string =
            SpannableString(DateHelper.parseDate(cal.time, "hh:mm aaa")?.lowercase())
        string.setSpan(
            RelativeSizeSpan(0.6f),
            5,
            string.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return TextUtils.concat(string)
    }
    }
}
