/*
 * Fills a card's message area for a user with no plan: it looks up the title and subtitle text by
 * key and shows the retry button as a way into the fragment's chat. Invoked as a no-argument
 * function, it changes the views directly and can be rerun, with each run setting the same texts.
 * It writes the same views as the future-plan binder, so whichever runs last decides what is
 * shown.
 */
package com.seltafen.fitness.ui.home.cardView

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.data.Plan

/**
 * Shows the plan-not-assigned state; user and plan are held but not read here.
 */
internal class PlanNotAssignedMessageBinder
    (
    private val view: View,
    private val fragment: HomePagerFragment,
    private val user: UserWrap?,
    private val plan: Plan?
) :
    () -> Unit {
    override fun invoke() {
        view.apply {
            findViewById<AppCompatTextView>(R.id.tv_subtitle).visibility = View.VISIBLE
            // keyToString takes a lookup key and a fallback string resource; a detached fragment
            // has no activity, leaving the text null.
            findViewById<AppCompatTextView>(R.id.tv_title).text = fragment.activity?.keyToString(
                "planNotAssignedTitle",
                com.seltafen.fitness.ui.R.string.planNotAssignedTitle
            )
            findViewById<AppCompatTextView>(R.id.tv_subtitle).text = fragment.activity?.keyToString(
                "planNotAssignedSubtitle",
                com.seltafen.fitness.ui.R.string.planNotAssignedSubtitle
            )
            // The retry button is reused as a contact action, so its label and click handler are
            // both replaced.
            findViewById<AppCompatButton>(R.id.btn_retry).visibility = View.VISIBLE
            // The same null-activity rule as the title applies here, so a detached fragment leaves
            // the button without a label.
            findViewById<AppCompatButton>(R.id.btn_retry).text = fragment.activity?.keyToString(
                "getInTouch",
                com.seltafen.fitness.ui.R.string.getInTouch
            )
            // setOnClickListener replaces any earlier listener, so rerunning this binder does not
            // stack handlers.
            findViewById<AppCompatButton>(R.id.btn_retry).setOnClickListener {
                // The listener keeps a reference to the fragment for as long as the view holds it.
                fragment.openChatUpdatedFragment()
            }
        }
    }
}
