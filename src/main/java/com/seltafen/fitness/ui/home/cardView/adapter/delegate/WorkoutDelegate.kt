/*
 * Binds one home-screen workout card in a RecyclerView, claiming every WorkoutCell from the list
 * and filling a view holder from the cell and its WorkoutModel. bind runs top to bottom in a fixed
 * order: it sets up the alternative-option cards and pill, re-anchors the picture, sizes the card,
 * picks one of three containers by workout type, and finally paints the background from the colour
 * array that type chose. Each branch writes visibility, text and listeners explicitly because
 * holders are recycled and would otherwise keep another card's state. Click handling and image
 * loading are handed to listener and loader objects that receive the holder, cell, screen width
 * and model.
 */
package com.seltafen.fitness.ui.home.cardView.adapter.delegate

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.home.cell.homeActivity.WO_REDIRECTION
import com.seltafen.fitness.modules.home.cell.homeActivity.WorkoutCell
import com.seltafen.fitness.modules.home.model.WorkoutModel
import com.seltafen.fitness.modules.workout.utils.CardioType
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.setVisibility
import com.seltafen.fitness.support.extension.toggleVisibility
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.getMinuteSecondNotation
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.data.HomeCardViewType
import com.seltafen.repository.data.WoMainButtonType
import com.seltafen.repository.data.duration
import com.seltafen.repository.toberemoved.TAGS
import com.seltafen.repository.util.ConfigUtils
import com.google.android.material.card.MaterialCardView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.workout_delegate.view.*

class WorkoutDelegate(internal val onWorkoutDelegateClickListener: OnWorkoutDelegateClickListener) :
    AbsListItemAdapterDelegate<WorkoutCell, Cell, WorkoutDelegate.WorkoutDelegateViewHolder>() {

    // Payloads are ignored, so every change, even a partial one, rebinds the whole card from the
    // cell and its workout.
    override fun onBindViewHolder(
        item: WorkoutCell,
        holder: WorkoutDelegateViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item, item.workout)
    }

    // The view is inflated with attachToRoot false because RecyclerView attaches item views
    // itself.
    override fun onCreateViewHolder(parent: ViewGroup): WorkoutDelegateViewHolder {
        return WorkoutDelegateViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.workout_delegate, parent, false)
        )
    }

    // Every WorkoutCell in the list is handled here, whatever its view type or position.
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is WorkoutCell
    }

    // Inner, so each holder can reach the enclosing delegate and its click listener through the
    // delegate property.
    inner class WorkoutDelegateViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Exposes the outer delegate to the click listener objects, which receive this holder
         * rather than the delegate.
         */
        val delegate: WorkoutDelegate get() = this@WorkoutDelegate
        /**
         * Captured once from the inflated layout; the rest and redirection branches overwrite the
         * card height, so the workout branch restores this value when a recycled holder shows a
         * workout again.
         */
        private val defaultWorkoutHeight = itemView.workoutLayout.layoutParams.height

        /**
         * Order matters: the option cards and pill are set first, then constraints and sizing,
         * then the type branch that returns colours, and only after that the background, which
         * depends on those colours and on the thumbnail.
         */
        fun bind(cell: WorkoutCell, item: WorkoutModel) {
            val screenWidth = getScreenWidth()
            // A null alternative list counts as zero options, so all option logic below falls back
            // to the hidden state.
            val optionsCount = cell.altWorkouts?.size ?: 0
            Visibility(optionsCount > 0, itemView.viewMoreContainer)
            // The play pill needs at least one alternative, a single-video workout and the PILL
            // button type; any false or null among them gives false.
            Visibility(
                optionsCount > 0 && cell.workout.workout?.isSingleVideo == true && cell.woMainButtonType == WoMainButtonType.PILL,
                itemView.playIconTv
            )
            // INFO cards only decide viewOptions, which needs at least two alternatives; the
            // option cards, texts, tags and listeners below are not touched for them.
            if (cell.viewType == HomeCardViewType.INFO.v) {
                Visibility(optionsCount > 1, itemView.viewOptions)
            } else {
                // Example: 4 options shows viewOptions; exactly 3 shows it unless the view type is
                // NO_VIEW_ALL; 2 or fewer never shows it.
                itemView.viewOptions.setVisibility(optionsCount >= 3 && !(optionsCount == 3 && cell.viewType == HomeCardViewType.NO_VIEW_ALL.v))
                // The first two cards become INVISIBLE and keep their space, while the third
                // becomes GONE and collapses.
                itemView.option1Card.visibility = if (optionsCount > 0) View.VISIBLE else View.INVISIBLE
                itemView.option2Card.visibility = if (optionsCount >= 1 && !(optionsCount == 1 && cell.viewType == HomeCardViewType.NO_VIEW_ALL.v)) View.VISIBLE else View.INVISIBLE
                itemView.option3Card.visibility = if (optionsCount >= 2 && !(optionsCount == 2 && cell.viewType == HomeCardViewType.NO_VIEW_ALL.v)) View.VISIBLE else View.GONE
                itemView.option1.text = cell.altWorkouts?.firstOrNull()?.title
                // With too few options the second and third texts keep whatever they already held;
                // only their cards' visibility changes.
                itemView.option2.text = if (optionsCount > 1) cell.altWorkouts?.getOrNull(1)?.title else itemView.option2.text
                itemView.option3.text = if (optionsCount > 2) cell.altWorkouts?.getOrNull(2)?.title else itemView.option3.text
                // Each option view carries its alternative model as a tag, null where there is
                // none.
                itemView.option1.tag = cell.altWorkouts?.firstOrNull()
                itemView.option2.tag = cell.altWorkouts?.getOrNull(1)
                itemView.option3.tag = cell.altWorkouts?.getOrNull(2)

                // A progress bar appears only for a non-null, non-zero percent; the bar value
                // truncates, so 45.7 becomes 45.
                val percent1 = cell.altWorkouts?.firstOrNull()?.workoutProgressPercent
                Visibility(percent1 != null && percent1 != 0.0, itemView.option1WorkoutProgress)
                val percent2 = cell.altWorkouts?.getOrNull(1)?.workoutProgressPercent
                Visibility(percent2 != null && percent2 != 0.0, itemView.option2WorkoutProgress)
                val percent3 = cell.altWorkouts?.getOrNull(2)?.workoutProgressPercent
                Visibility(percent3 != null && percent3 != 0.0, itemView.option3WorkoutProgress)
                itemView.option1WorkoutProgress.progress = percent1?.toInt() ?: 0
                itemView.option2WorkoutProgress.progress = percent2?.toInt() ?: 0
                itemView.option3WorkoutProgress.progress = percent3?.toInt() ?: 0
                // Background priority per option: a solid alternative colour, else the thumbnail,
                // else the image is hidden. The let blocks return Unit, never null, so a fallback
                // runs only when the value itself is null. Hex strings are accepted with or
                // without a leading hash, and parseColor throws on a value it cannot read.
                cell.altWorkouts?.firstOrNull()?.workout?.altColor?.let {
                    itemView.option1Card.setCardBackgroundColor(Color.parseColor("#${it.replace("#", "")}"))
                } ?: cell.altWorkouts?.firstOrNull()?.workout?.thumbnail?.let {
                    loadImage(itemView.option1Card, itemView.option1Image, it)
                } ?: run {
                    Visibility(false, itemView.option1Image)
                }
                cell.altWorkouts?.getOrNull(1)?.workout?.altColor?.let {
                    itemView.option2Card.setCardBackgroundColor(Color.parseColor("#${it.replace("#", "")}"))
                } ?: cell.altWorkouts?.getOrNull(1)?.workout?.thumbnail?.let {
                    loadImage(itemView.option2Card, itemView.option2Image, it)
                } ?: run {
                    Visibility(false, itemView.option2Image)
                }
                cell.altWorkouts?.getOrNull(2)?.workout?.altColor?.let {
                    itemView.option3Card.setCardBackgroundColor(Color.parseColor("#${it.replace("#", "")}"))
                } ?: cell.altWorkouts?.getOrNull(2)?.workout?.thumbnail?.let {
                    loadImage(itemView.option3Card, itemView.option3Image, it)
                } ?: run {
                    Visibility(false, itemView.option3Image)
                }
                // Each option card gets its own listener carrying the option count, this holder,
                // the cell, the screen width and the main workout model.
                itemView.option1Card.setOnClickListener(
                    WorkoutOption1ClickListener(optionsCount, this, cell, screenWidth, item)
                )

                itemView.option2Card.setOnClickListener(
                    WorkoutOption2ClickListener(optionsCount, this, cell, screenWidth, item)
                )

                itemView.option3Card.setOnClickListener(
                    WorkoutOption3ClickListener(optionsCount, this, cell, screenWidth, item)
                )
                // The pill/tile styling only applies when there is an alt name or the workout is a single video
                if (optionsCount > 0 && !(cell.workout.workout?.altNameLocalized.isNullOrEmpty() && cell.workout.workout?.isSingleVideo != true)) {
                    // Null when there is no trainer or no pill accent; the accent string is
                    // normalised to a single leading hash before conversion.
                    val color = TrainerRepository.getTrainer()?.getPillBtnAccent()?.let {
                        "#${it.replace("#", "")}".toColorInt()
                    }
                    val pillText =
                        itemView.context.keyToString("guidedVideo", R.string.guidedVideo)
                    // TILE turns the first option card into the styled tile; any other button type
                    // styles the play pill.
                    if (cell?.woMainButtonType == WoMainButtonType.TILE) {
                        Visibility(false, itemView.option1Image, itemView.option1WorkoutProgress)
                        // The tile shows the first alternative's localised alt name, or the
                        // guided-video text when that name is null or empty.
                        itemView.option1.text =
                            if (cell.altWorkouts?.firstOrNull()?.workout?.altNameLocalized.isNullOrEmpty())
                                pillText
                            else
                                cell.altWorkouts?.firstOrNull()?.workout?.altNameLocalized
                        // The alternative's own colour wins; the trainer accent is used only when
                        // that colour is null, and with neither the card colour is left unchanged.
                        cell.altWorkouts?.firstOrNull()?.workout?.altColor?.let {
                            itemView.option1Card.setCardBackgroundColor(Color.parseColor("#${it.replace("#", "")}"))
                        } ?: color?.let {
                            itemView.option1Card.setCardBackgroundColor(color)
                        }
                    } else {
                        itemView.playIconTv.text = pillText
                        // The pill is tinted only when its background is a GradientDrawable and an
                        // accent colour exists.
                        color?.let {
                            val shape = itemView.playIconTv.background
                            if (shape is GradientDrawable) {
                                shape.setColor(color)
                            }
                        }
                    }
                }
            }
            // The bottom constraint is cleared before it is reconnected because a recycled holder
            // still carries the anchor from the last bind. With noTint the picture reaches the
            // parent bottom; otherwise it stops above viewMoreContainer.
            ConstraintSet().apply {
                clone(itemView.ivPic.parent as ConstraintLayout)
                if (cell.workout.workout?.noTint == true) {
                    this.clear(R.id.ivPic, ConstraintSet.BOTTOM)
                    this.connect(R.id.ivPic, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                } else {
                    this.clear(R.id.ivPic, ConstraintSet.BOTTOM)
                    this.connect(R.id.ivPic, ConstraintSet.BOTTOM, R.id.viewMoreContainer, ConstraintSet.TOP)
                }
                applyTo(itemView.ivPic.parent as ConstraintLayout)
            }

            // Set on every bind, including INFO cards and cards with no alternatives.
            itemView.viewOptions.setOnClickListener(
                WorkoutViewOptionsClickListener(this, cell, screenWidth, item)
            )

            // Card width is the screen width minus 30dp, rounded to pixels. Example: a 1080px
            // screen at density 3 gives 30 * 3 + 0.5 = 90.5, truncated to 90, so itemHeight is
            // 990.
            val itemHeight =
                (screenWidth - (
                        itemView.context.resources.displayMetrics.density * 30 + 0.5f).toInt())
            // Uses non-short-circuit and; all three type checks run, and only real workout types
            // get a sized background and a clickable card.
            if ((item.workout?.type != HomeDataUtils.WorkoutTypes.REST.value) and
                (item.workout?.type != HomeDataUtils.WorkoutTypes.NOT_ASSIGNED.value) and
                (item.workout?.type != HomeDataUtils.WorkoutTypes.NO_WORKOUT.value)
            ) {
                itemView.fakeBg.requestLayout()
                // Cardio backgrounds are shorter: with itemHeight 990 a cardio card gets 990 /
                // 1.25 = 792, any other workout type gets 990.
                itemView.fakeBg.layoutParams.height = ((itemHeight) / if (item.workout?.type == HomeDataUtils.WorkoutTypes.CARDIO.value) 1.25f else 1.0f).toInt()
                itemView.fakeBg.layoutParams.width = itemHeight
                itemView.workoutLayout.layoutParams.height = defaultWorkoutHeight
                itemView.workoutLayout.setOnClickListener(
                    WorkoutCardClickListener(this, cell, screenWidth, item)
                )
            } else if (cell.showRedirection != null) {
                // Redirection cards use a fixed dimension for PROGRAM_FUTURE and otherwise
                // itemHeight / 1.7, e.g. 990 / 1.7 = 582 after truncation.
                val height: Int = if (cell.showRedirection == WO_REDIRECTION.PROGRAM_FUTURE) {
                    itemView.resources.getDimensionPixelOffset(R.dimen.dimen_90)
                } else {
                    (itemHeight / 1.7f).toInt()
                }
                itemView.workoutLayout.requestLayout()
                itemView.workoutLayout.layoutParams.height = height
                itemView.workoutLayout.layoutParams.width = itemHeight
                // The listener is cleared so a recycled holder does not keep the click handler
                // from a workout it showed earlier.
                itemView.workoutLayout.setOnClickListener(null)
            } else {
                itemView.workoutLayout.requestLayout()
                // Plain rest or empty cards are a third of the width, e.g. 990 / 3 = 330.
                itemView.workoutLayout.layoutParams.height = (itemHeight / 3f).toInt()
                itemView.workoutLayout.layoutParams.width = itemHeight
                itemView.workoutLayout.setOnClickListener(
                    null
                )
            }

            // A missing percent shows as 0.
            itemView.workoutFatProgress?.progress = item.workoutProgressPercent?.toInt() ?: 0
            if (item.workoutProgressPercent?.toInt() != 0)
                itemView.vWorkoutProgressBar.visibility = View.INVISIBLE

            itemView.workoutHeader.text = item.title
            itemView.bodyPart.text = item.workout?.nameLocalized

            // Target-area ids are turned into display names through the tag wrap; ids with no
            // name, or a missing tag wrap, are skipped, so the list can end up shorter than the
            // ids.
            val bodyParts = TagsRepository.getTagWrap(TAGS.TARGETAREAS.value)
            val mappedList = arrayListOf<String>()
            if (item.workout?.targetArea.isNullOrEmpty()) itemView.impactedPart.visibility =
                View.GONE
            else {
                item.workout?.targetArea?.forEach {
                    bodyParts?.valueOf(it)?.let { partName -> mappedList.add(partName) }
                }
                // Example: two known ids give their two names joined as "name1, name2".
                itemView.impactedPart.text = mappedList.joinToString(", ")
                itemView.impactedPart.visibility = View.VISIBLE
            }

            // The body-part icon follows the mapped names, not the raw ids, so it stays hidden
            // when no id maps to a name.
            itemView.ivImapactedBodyPart.toggleVisibility(mappedList.size > 0)

            // The three overlay icons follow the cell's pattern flag; the type branches below may
            // override individual icons afterwards.
            Visibility(
                cell.showsHomeCardPattern,
                itemView.iv_overlay_icon,
                itemView.iv_overlay_icon_rest,
                itemView.iv_overlay_icon_no_workout
            )

            // Each branch shows exactly one of the three containers, sets its own texts and
            // styling, and returns the colour array used for the background further down.
            val gradientDrawable = when (item.workout?.type) {
                HomeDataUtils.WorkoutTypes.NOT_ASSIGNED.value -> {
                    itemView.duration.text = getMinuteSecondNotation(item.workout?.duration)
                    itemView.cl_no_workout.visibility = View.VISIBLE
                    itemView.cl_rest_day.visibility = View.GONE
                    itemView.cl_workout.visibility = View.GONE
                    // Not-assigned cards hide the icon and gloss and use black, centred text,
                    // while the no-workout branch sets them to white, start-aligned text; both
                    // write every property because the views are shared.
                    itemView.iv_overlay_icon_no_workout.visibility = View.GONE
                    itemView.iv_overlay_gloss_no_workout.visibility = View.GONE
                    itemView.tv_no_workout_assigned.gravity = Gravity.CENTER
                    itemView.tv_no_workout_assigned_label.gravity = Gravity.CENTER
                    itemView.tv_no_workout_assigned.setTextColor(
                        Color.BLACK
                    )
                    itemView.tv_no_workout_assigned_label.setTextColor(
                        Color.BLACK
                    )
                    itemView.tv_no_workout_assigned.typeface = ResourcesCompat.getFont(itemView.context, R.font.montserratsemibold)
                    itemView.tv_no_workout_assigned_label.typeface = ResourcesCompat.getFont(itemView.context, R.font.montserratmedium)

                    // The browse button and label appear for WORKOUT, PROGRAM and WORKOUT_FUTURE;
                    // PROGRAM_FUTURE or no redirection leaves only the title.
                    Visibility(
                        cell.showRedirection == WO_REDIRECTION.WORKOUT || cell.showRedirection == WO_REDIRECTION.PROGRAM || cell.showRedirection == WO_REDIRECTION.WORKOUT_FUTURE,
                        itemView.browseWorkouts,
                        itemView.tv_no_workout_assigned_label
                    )

                    val color = TrainerRepository.getTrainer()?.getPillBtnAccent()?.let {
                        "#${it.replace("#", "")}".toColorInt()
                    }
                    // The trainer's background accent, if present, replaces the configured
                    // rest-day colours for this card.
                    val colorSecondary = TrainerRepository.getTrainer()?.getBgAccent()?.let {
                        "#${it.replace("#", "")}".toColorInt()
                    }

                    // Tinted only when both the button background is a GradientDrawable and a pill
                    // accent exists.
                    val bgShape = itemView.browseWorkouts.background
                    if (bgShape is GradientDrawable && color != null) {
                        bgShape.setColor(color)
                    }
                    // Only WORKOUT gets the browse-workouts text; every other case, including no
                    // redirection, gets the browse-programs key.
                    itemView.browseWorkouts.text = if (cell.showRedirection == WO_REDIRECTION.WORKOUT) itemView.context.getString(
                        R.string.browseWorkouts
                    ) else itemView.context.keyToString("browsePrograms")
                    // Layout params and constraints are rewritten on every bind so the title
                    // position does not carry over from a previous redirection type.
                    val layout = itemView.tv_no_workout_assigned.parent as ConstraintLayout
                    ConstraintSet().run {
                        clone(layout)
                        val layoutParam = itemView.tv_no_workout_assigned.layoutParams as ConstraintLayout.LayoutParams
                        val padding = itemView.resources.getDimensionPixelOffset(R.dimen.dimen_20)
                        // PROGRAM_FUTURE centres the title vertically by tying its top and bottom
                        // to the parent with side margins only; every other case adds a top margin
                        // and clears the bottom so the title sits at the top.
                        if (cell.showRedirection == WO_REDIRECTION.PROGRAM_FUTURE) {
                            layoutParam.setMargins(padding, 0, padding, 0)
                            this.connect(
                                R.id.tv_no_workout_assigned,
                                ConstraintSet.BOTTOM,
                                ConstraintSet.PARENT_ID,
                                ConstraintSet.BOTTOM,
                                0
                            )
                            this.connect(
                                R.id.tv_no_workout_assigned,
                                ConstraintSet.TOP,
                                ConstraintSet.PARENT_ID,
                                ConstraintSet.TOP,
                                0
                            )
                        } else {
                            layoutParam.setMargins(
                                padding,
                                itemView.resources.getDimensionPixelOffset(R.dimen.dimen_20),
                                padding,
                                0
                            )
                            itemView.tv_no_workout_assigned.layoutParams = layoutParam
                            this.clear(R.id.tv_no_workout_assigned, ConstraintSet.BOTTOM)
                        }
                        itemView.tv_no_workout_assigned.layoutParams = layoutParam
                        this.applyTo(layout)
                    }
                    // Titles depend on the redirection; all redirection cases align the gloss
                    // image to the end, and only the plain no-redirection case aligns it to the
                    // start.
                    itemView.tv_no_workout_assigned.text =
                        if (cell.showRedirection == WO_REDIRECTION.WORKOUT) {
                            itemView.iv_overlay_gloss_no_workout.scaleType = ImageView.ScaleType.FIT_END
                            itemView.context.keyToString("noWorkoutBrowseTitle"
                            )
                        } else if (cell.showRedirection == WO_REDIRECTION.PROGRAM) {
                            itemView.iv_overlay_gloss_no_workout.scaleType = ImageView.ScaleType.FIT_END
                            itemView.context.keyToString("noWorkoutProgramTitle"
                            )
                        } else if (cell.showRedirection == WO_REDIRECTION.WORKOUT_FUTURE) {
                            itemView.iv_overlay_gloss_no_workout.scaleType = ImageView.ScaleType.FIT_END
                            // The formatting argument is the day count, a space and the days
                            // string; e.g. daysUntilStart 3 gives "3 " followed by that string.
                            itemView.context.keyToString("programStartsInTitle",
                                R.string.programStartsInTitle,
                                cell.daysUntilStart.toString() + " " + itemView.context.getString(
                                    R.string.days
                                )
                            )
                        } else if (cell.showRedirection == WO_REDIRECTION.PROGRAM_FUTURE) {
                            itemView.iv_overlay_gloss_no_workout.scaleType = ImageView.ScaleType.FIT_END
                            itemView.context.keyToString("programStartsInTitle",
                                R.string.programStartsInTitle,
                                cell.daysUntilStart.toString() + " " + itemView.context.getString(
                                    R.string.days
                                )
                            )
                        } else {
                            itemView.iv_overlay_gloss_no_workout.scaleType = ImageView.ScaleType.FIT_START
                            itemView.context.getString(
                                R.string.noWorkoutTitle
                            )
                        }
                    // The description follows the same redirection cases as the title, with the
                    // plain no-workout text as the fallback.
                    itemView.tv_no_workout_assigned_label.text =
                        if (cell.showRedirection == WO_REDIRECTION.WORKOUT) {
                            itemView.context.keyToString("noWorkoutBrowseDescription"
                            )
                        } else if (cell.showRedirection == WO_REDIRECTION.PROGRAM) {
                            itemView.context.keyToString("noWorkoutProgramDescription"
                            )
                        } else if (cell.showRedirection == WO_REDIRECTION.WORKOUT_FUTURE) {
                            itemView.context.keyToString("programStartsInDescription"
                            )
                        } else if (cell.showRedirection == WO_REDIRECTION.PROGRAM_FUTURE) {
                            itemView.context.getString(
                                R.string.programStartsInDescription
                            )
                        } else {
                            itemView.context.getString(
                                R.string.noWorkoutDescription
                            )
                        }

                    // The browse button always gets a fresh listener here, even when the
                    // redirection hides the button.
                    itemView.browseWorkouts.setOnClickListener(
                        BrowseWorkoutsClickListener(this, cell, screenWidth, item)
                    )
                    // A single trainer colour gives a one-element array, which later becomes a
                    // flat ColorDrawable instead of a gradient.
                    if (colorSecondary != null) {
                        intArrayOf(colorSecondary)
                    } else {
                        ConfigUtils.getRestDayColors()
                    }
                }
                HomeDataUtils.WorkoutTypes.NO_WORKOUT.value -> {
                    itemView.duration.text = getMinuteSecondNotation(item.workout?.duration)
                    itemView.cl_no_workout.visibility = View.VISIBLE
                    itemView.cl_rest_day.visibility = View.GONE
                    itemView.cl_workout.visibility = View.GONE
                    itemView.iv_overlay_icon_no_workout.visibility = View.VISIBLE
                    itemView.iv_overlay_gloss_no_workout.visibility = View.VISIBLE
                    // A no-workout card never offers browsing but always shows the description, in
                    // white, start-aligned text.
                    Visibility(false, itemView.browseWorkouts)
                    Visibility(true, itemView.tv_no_workout_assigned_label)
                    itemView.tv_no_workout_assigned.gravity = Gravity.START
                    itemView.tv_no_workout_assigned_label.gravity = Gravity.START
                    itemView.tv_no_workout_assigned.setTextColor(
                        Color.WHITE
                    )
                    itemView.tv_no_workout_assigned_label.setTextColor(
                        Color.WHITE
                    )
                    itemView.tv_no_workout_assigned.typeface = ResourcesCompat.getFont(itemView.context, R.font.montserratbold)
                    itemView.tv_no_workout_assigned_label.typeface = ResourcesCompat.getFont(itemView.context, R.font.montserratsemibold)
                    itemView.iv_overlay_gloss_no_workout.scaleType = ImageView.ScaleType.FIT_START
                    itemView.tv_no_workout_assigned.text = itemView.context.getString(
                        R.string.noWorkoutTitle
                    )
                    itemView.tv_no_workout_assigned_label.text = itemView.context.getString(
                        R.string.noWorkoutDescription
                    )
                    ConfigUtils.getRestDayColors()
                }
                // Rest days only switch containers; text and styling live in the rest-day layout.
                HomeDataUtils.WorkoutTypes.REST.value -> {
                    itemView.duration.text = getMinuteSecondNotation(item.workout?.duration)
                    itemView.cl_rest_day.visibility = View.VISIBLE
                    itemView.cl_no_workout.visibility = View.GONE
                    itemView.cl_workout.visibility = View.GONE
                    ConfigUtils.getRestDayColors()
                }
                HomeDataUtils.WorkoutTypes.CARDIO.value -> {
                    // HIIT total is warm-up + rounds * (high intensity + steady state) +
                    // cool-down, with each missing part as 0. Example: 300 + 4 * (30 + 60) + 120 =
                    // 780. LISS uses the stored duration, other subtypes give 0, and a null
                    // workout leaves the value null.
                    val durationTime: Int? = item.workout?.run {
                        when (subType) {
                            CardioType.HIIT.value -> {
                                (warmUp?.duration() ?: 0) + (rounds?.let { it * ((highIntensity?.duration() ?: 0) + (steadyState?.duration() ?: 0)) } ?: 0) + (coolDown?.duration() ?: 0)
                            }
                            CardioType.LISS.value -> duration
                            else -> {
                                null
                            }
                        } ?: 0
                    }
                    // The subtype's tag name replaces the card title, falling back to the generic
                    // cardio string when there is no tag name.
                    var workoutSubTypeStr: String =
                        TagsRepository.getTagWrap(TAGS.WOSUBTYPES.value)?.valueOf(item.workout?.subType)
                            ?: itemView.context.getString(R.string.cardio)
                    itemView.duration.text = getMinuteSecondNotation(durationTime)
                    itemView.workoutHeader.text = workoutSubTypeStr
                    itemView.cl_workout.visibility = View.VISIBLE
                    itemView.cl_rest_day.visibility = View.GONE
                    itemView.cl_no_workout.visibility = View.GONE
                    itemView.iv_overlay_icon.setImageDrawable(
                        ContextCompat.getDrawable(itemView.context, R.drawable.ic_cycle_outline_white)
                    )
                    ConfigUtils.getCardioColors()
                }
                // Same as cardio, but the duration comes straight from the workout and the
                // fallback label is the generic workout string.
                HomeDataUtils.WorkoutTypes.WORKOUT.value -> {
                    var workoutSubTypeStr: String =
                        TagsRepository.getTagWrap(TAGS.WOSUBTYPES.value)?.valueOf(item.workout?.subType)
                            ?: itemView.context.getString(R.string.workout)
                    itemView.duration.text = getMinuteSecondNotation(item.workout?.duration)
                    itemView.workoutHeader.text = workoutSubTypeStr
                    itemView.cl_workout.visibility = View.VISIBLE
                    itemView.cl_rest_day.visibility = View.GONE
                    itemView.cl_no_workout.visibility = View.GONE
                    itemView.iv_overlay_icon.setImageDrawable(
                        ContextCompat.getDrawable(itemView.context, R.drawable.ic_heart_outline_white)
                    )
                    ConfigUtils.getWorkoutColors()
                }
                else -> {
                    ConfigUtils.getRestDayColors()
                }
            }
            // Coloured outline shadows exist only from API 28, so older devices keep the default
            // elevation shadow.
            if (Build.VERSION.SDK_INT >= 28) {
                itemView.workoutLayout.run {
                    cardElevation = itemView.resources.getDimension(R.dimen.margin_6)
                    outlineAmbientShadowColor = ContextCompat.getColor(itemView.context, R.color.black_shadow)
                    outlineSpotShadowColor = ContextCompat.getColor(itemView.context, R.color.black_shadow)
                }
            }

            // More than one colour becomes a top-right to bottom-left gradient built with 12dp
            // converted to pixels; a single colour becomes a flat ColorDrawable.
            val bgGradientDrawable = if (gradientDrawable.size > 1) {
                ViewUtils.getGradientDrawable(
                    gradientDrawable,
                    GradientDrawable.Orientation.TR_BL,
                    itemView.context.dipToPixels(12f).toFloat()
                )
            } else {
                ColorDrawable(gradientDrawable.first())
            }

            // These resets run before the background is chosen so that a recycled holder starts
            // without the picture and with the gloss visible.
            Visibility(false, itemView.ivPic)
            itemView.viewMoreContainer.setBackgroundColor(Color.TRANSPARENT)
            Visibility(true, itemView.iv_overlay_gloss_workout)
            itemView.gradient_before.visibility = View.GONE
            // Without a thumbnail the background goes to the container that matches the type; with
            // one, the workout container gets the colours first and the image is loaded
            // afterwards.
            when {
                item.workout?.thumbnail.isNullOrEmpty() -> {
                    when {
                        item.workout?.type == HomeDataUtils.WorkoutTypes.NO_WORKOUT.value -> {
                            itemView.cl_no_workout.background = bgGradientDrawable
                        }
                        item.workout?.type == HomeDataUtils.WorkoutTypes.NOT_ASSIGNED.value -> {
                            itemView.cl_no_workout.background = bgGradientDrawable
                        }
                        item.workout?.type == HomeDataUtils.WorkoutTypes.REST.value -> {
                            itemView.cl_rest_day.background = bgGradientDrawable
                        }
                        else -> {
                            // Check if the workout has a default color or not.
                            // If not then take the default gradients defined
                            val altColor = item.workout?.altColor
                            itemView.cl_workout.background = if (!altColor.isNullOrEmpty()) {
                                // A solid alternative colour also hides the overlay icon and
                                // gloss, leaving a flat coloured card.
                                Visibility(
                                    false,
                                    itemView.findViewById(R.id.iv_overlay_icon),
                                    itemView.findViewById(R.id.iv_overlay_gloss_workout)
                                )
                                ColorDrawable(
                                    Color.parseColor("#${altColor.replace("#", "")}")
                                )
                            } else bgGradientDrawable
                        }
                    }
                }
                else -> {
                    // The gradient shows until the thumbnail loader, posted to the container's
                    // message queue, runs after the current binding and layout work.
                    itemView.cl_workout.background = bgGradientDrawable
                    itemView.cl_workout.let {
                        it.post(
                            WorkoutCardThumbnailLoader(it, this, cell, screenWidth, item)
                        )
                    }
                }
            }
        }

    }

    // Defers the option image load by posting a loader to the image view, which is passed both as
    // the target and as the view to post on.
    private fun loadImage(parentCardView: MaterialCardView, ivPic: ImageView, url: String) {
        ivPic.post(WorkoutOptionImageLoader(ivPic, url, ivPic, parentCardView))
    }
}
