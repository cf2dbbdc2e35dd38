/*
 * Sets up each progression exercise row's view holder. It builds the per-holder helpers once, then
 * registers a bind block that fills the title, the current maximum and its date, the change and
 * duration texts and the trend icon, and wires the card and bookmark clicks. The isHorizontal flag
 * and the shared itemCount are read through this object by ExerciseCardLayoutAdjuster each time a
 * row binds. Clicks are forwarded to interactionListener, and a bookmark click also flips the
 * item's flag locally and redraws the icon.
 */
package com.seltafen.fitness.ui.progress.adapter.delegate

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.ProgressUtils
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseValueModel
import com.seltafen.fitness.modules.workout.utils.ExerciseType
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.extension.toDecimalOrIntString
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.getDrawableWithTheme
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.progress.adapter.ExerciseProgressionAdapter
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.data.ExerciseMax
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder
import java.util.concurrent.atomic.AtomicReference

/**
 * isHorizontal chooses between the carousel and list layouts in ExerciseCardLayoutAdjuster.
 * itemCount carries the row count that every holder reads at bind time, and it must be non-null by
 * then because all readers unwrap it with !!.
 */
internal class ExerciseProgressionHolderBinder(
    val isHorizontal: Boolean,
    val itemCount: AtomicReference<Int?>,
    val interactionListener: ExerciseProgressionAdapter.ExerciseInteractionListener
) : (AdapterDelegateLayoutContainerViewHolder<ProgressionExerciseCell>) -> Unit {
    /**
     * This runs once for each new view holder. The helpers and lambdas built before holder.bind
     * are kept for the holder's whole life, while the block passed to bind runs again every time
     * the holder is bound to an item.
     */
    override fun invoke(
        holder: AdapterDelegateLayoutContainerViewHolder<ProgressionExerciseCell>
    ) {
        // The screen width is read once per view holder and handed to adjustView, so each bind
        // reuses it.
        val screenWidth = getScreenWidth()
        // It receives this binder, so on each call it reads the current isHorizontal and itemCount
        // rather than copies taken when it was created.
        val adjustView =
            ExerciseCardLayoutAdjuster(
                this,
                holder,
                screenWidth
            )

        // Like the other helpers, it reads holder.item only when it is called, so a recycled
        // holder always works on the item bound at that moment.
        val setupBookmark = ExerciseBookmarkIconUpdater(holder)

        // Its Triple feeds the change text, the duration text and the arrow icon below. For an
        // item with no end value it yields two empty texts and a null trend.
        val changeInValueSpan = ExerciseChangeSpanProvider(holder)

        // When there is an end value, its date and max are used; otherwise the start value's are
        // used. The casts throw if the stored types are not ExerciseMax and String, and a date
        // that cannot be parsed becomes "".
        val getValueSpan = { it: Pair<String, ProgressionExerciseValueModel> ->
            val exerciseMax = (if (it.second.endValue != null) it.second.endValue?.second
            else it.second.startValue.second) as ExerciseMax
            val dateStr = DateHelper.formatDate(
                "yyyyMMdd",
                "dd MMM yyyy",
                (if (it.second.endValue != null) it.second.endValue?.first
                else it.second.startValue.first) as String
            ) ?: ""
            val maxString = when (it.first) {
                // The weight is converted with localUnit before formatting, so the number and the
                // "weight".localUnit() label match. toDecimalOrIntString(1) keeps at most one
                // decimal place.
                ExerciseType.REPS_W_WEIGHT.value -> SpannableString(
                    TextUtils.concat(
                        exerciseMax.maxWeight.localUnit("weight").toDecimalOrIntString(1),
                        " ",
                        "weight".localUnit()
                    )
                )
                // Reps show the whole count followed by the ex_reps string; for example, a maximum
                // of 12 becomes "12", a space and that string.
                ExerciseType.REPS.value -> SpannableString(
                    TextUtils.concat(
                        exerciseMax.maxReps.toString(),
                        " ",
                        holder.itemView.context.resources.getString(R.string.ex_reps)
                    )
                )
                else -> SpannableString(
                    TextUtils.concat(
                        ProgressUtils.getProgressMinSecString(exerciseMax.maxDuration),
                        ""
                    )
                )
            }
            val montserratMediumFont =
                ResourcesCompat.getFont(holder.itemView.context, R.font.montserratmedium)

            if (it.first == ExerciseType.DURATION.value) {
                // Only a lone "m" or "s" token counts as a unit, so a minutes or seconds number is
                // never shrunk. The span is set on the first match of that token in the whole
                // string.
                maxString.split(" ").forEach { str ->
                    if (str.equals("m", true) || str.equals("s", true)) {
                        // indexOf finds the first occurrence, so if a unit letter repeats, only
                        // its first match is styled.
                        val index = maxString.indexOf(str)
                        // The span covers one character. The bound check keeps the end index
                        // within the length, because an index found by indexOf is always less than
                        // the length.
                        val lastIndex =
                            if (maxString.indexOf(str) + 1 <= maxString.length) maxString.indexOf(
                                str
                            ) + 1
                            else index
                        // This guards against a miss from indexOf, so setSpan never gets a
                        // negative start.
                        if (index > -1) {
                            // The font span changes only the typeface of the unit letter. If the
                            // font cannot be loaded, the letter keeps the text view's typeface but
                            // is still shrunk below.
                            if (montserratMediumFont != null) maxString.setSpan(
                                CustomTypefaceSpan(
                                    "",
                                    montserratMediumFont
                                ),
                                index,
                                lastIndex,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            // Unit letters of the current maximum shrink to half size, while
                            // ExerciseChangeSpanProvider shrinks those of the change text only to
                            // 75%.
                            maxString.setSpan(
                                RelativeSizeSpan(0.5f),
                                index,
                                lastIndex,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }
                    }
                }
            } else {
                // The span runs from the space to the end, so for a value like "12.5 kg" the " kg"
                // suffix is shown at half size. A string with no space, such as a bare duration,
                // is left unstyled.
                if (maxString.contains(" ")) {
                    // The typeface span is skipped when the font fails to load, but the size span
                    // below is still applied.
                    if (montserratMediumFont != null) {
                        maxString.setSpan(
                            CustomTypefaceSpan("", montserratMediumFont),
                            maxString.indexOf(" "),
                            maxString.length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                    // For text beginning "12.5 " the space is at index 4, so the span runs from 4
                    // to the end and the number itself stays full size.
                    maxString.setSpan(
                        RelativeSizeSpan(0.5f),
                        maxString.indexOf(" "),
                        maxString.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
            }
            Pair(maxString as CharSequence, dateStr)
        }

        // bind runs on every rebind of a recycled holder, so every view below is reset here,
        // including the arrow image.
        holder.bind {
            // adjustView runs on every bind because the edge margins depend on adapterPosition,
            // which changes when a holder is recycled to another position.
            holder.itemView.let { v ->
                adjustView(v)

                // title
                v.findViewById<AppCompatTextView>(R.id.tv_title).text = holder.item.exercise.exName

                // value & date
                val (maxStr: CharSequence?, date: CharSequence?) = getValueSpan(
                    Pair(
                        holder.item.exercise.type,
                        holder.item.exercise.typeValue[holder.item.exercise.type]!!
                    )
                )
                // The map lookup with !! throws if typeValue has no entry for the exercise's own
                // type.
                v.findViewById<AppCompatTextView>(R.id.tv_value).text = maxStr
                v.findViewById<AppCompatTextView>(R.id.tv_date).text = date

                // change in value span
                val (
                    changeInValueStr: CharSequence,
                    durationStr: CharSequence, progression: Boolean?
                )
                = changeInValueSpan(
                    Pair(
                        holder.item.exercise.type,
                        holder.item.exercise.typeValue[holder.item.exercise.type]!!
                    )
                )
                // An empty change text also drives the icon choice below, where it selects
                // resource 0 instead of the no-progression icon.
                v.findViewById<AppCompatTextView>(R.id.tv_change_value).text = changeInValueStr
                // The duration text comes from the day difference between the start and end dates
                // of the same value model.
                v.findViewById<AppCompatTextView>(R.id.tv_duration).text = durationStr
                // A null progression means there is no direction. In that case the no-progression
                // icon is shown only when there is change text; otherwise resource 0 clears the
                // image left over from a recycled item.
                progression?.let {
                    // Both arrows are loaded with a theme, so their color comes from the Positive
                    // or Negative progression style. For example, a weight going from 60 to 62.5
                    // gives true and the up arrow.
                    v.findViewById<AppCompatImageView>(R.id.iv_change_value)
                        .setImageDrawable(
                            if (it) v.context.getDrawableWithTheme(
                                R.drawable.ic_up_arrow_full,
                                R.style.Custom_View_Theme_PositiveProgression
                            )
                            else v.context.getDrawableWithTheme(
                                R.drawable.ic_down_arrow_full,
                                R.style.Custom_View_Theme_NegativeProgression
                            )
                        )
                } ?: v.findViewById<AppCompatImageView>(R.id.iv_change_value)
                    .setImageResource(if (changeInValueStr.isNotEmpty()) R.drawable.ic_no_progression else 0)

                // The listener reads holder.item at click time, so it reports whatever item is
                // bound then, not the item from when the listener was set.
                v.findViewById<CardView>(R.id.cv_exercise).setSafeOnClickListener {
                    // The tile click passes both the current item and its exercise type, which is
                    // the same type used above to pick the value model from typeValue.
                    interactionListener.onTileClicked(holder.item, holder.item.exercise.type)
                }

                // bookmark
                setupBookmark(v)
                // The listener is notified before the local flag is flipped, so it sees the old
                // isBookmarked value. The icon is then redrawn from the flipped value.
                v.findViewById<AppCompatImageView>(R.id.iv_bookmark).setSafeOnClickListener {
                    interactionListener.onBookmarkClicked(holder.item)
                    // The flip changes the item object itself, so a later bind of the same item
                    // object shows the new state.
                    holder.item.exercise.isBookmarked = !holder.item.exercise.isBookmarked
                    // holder.itemView is the same view as v here. Re-running setupBookmark
                    // refreshes the icon without a full rebind.
                    setupBookmark(holder.itemView)
                }
            }
        }
    }
}
