/*
 * Fills a card's message area when the plan starts later: the title includes the day count, the
 * subtitle gets its text, and the retry button is hidden. Because the not-assigned binder writes
 * the same views, running this one after it removes that binder's contact button.
 */
package com.seltafen.fitness.ui.home.cardView

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.data.Plan

internal class PlanStartsInDaysMessageBinder
    (
    private val view: View,
    private val fragment: HomePagerFragment,
    private val user: UserWrap?,
    private val plan: Plan?
) :
    (Int) -> Unit {
    // days is the count until the plan starts and is inserted into the title together with the
    // localized days word.
    override fun invoke(days: Int) {
        view.apply {
            findViewById<AppCompatTextView>(R.id.tv_subtitle).visibility = View.VISIBLE
            // For days = 3, the extra argument is "3" followed by a space and the localized days
            // word. Zero or negative counts pass through unchecked.
            findViewById<AppCompatTextView>(R.id.tv_title).text = fragment.activity?.keyToString("planNotAssignedFutureTitle", com.seltafen.fitness.ui.R.string.planNotAssignedFutureTitle,
                "$days ${fragment.getString(R.string.days)}")
            findViewById<AppCompatTextView>(R.id.tv_subtitle).text = fragment.activity?.keyToString(
                "planNotAssignedFutureSubtitle",
                com.seltafen.fitness.ui.R.string.planNotAssignedFutureSubtitle
            )
            // No action is offered for a future plan, so the button shown by the unassigned state
            // is hidden.
            findViewById<AppCompatButton>(R.id.btn_retry).visibility = View.GONE

        }
    }
}
