/*
 * Shows a rest interval in a live workout and drives its views from a view model scoped to the
 * parent fragment. The position stored by instance picks the rest cell. LiveData observers then
 * update the timer text, request speech when this position becomes active, and animate the video
 * view's height when picker mode flips. The text tint comes from a theme attribute, and the
 * background is a gradient.
 */
package com.seltafen.fitness.ui.workout

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.seltafen.fitness.R
import com.seltafen.fitness.support.extension.screenWidth
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.extension.toChronometerTimeString
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.support.utils.animateToHeight
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.util.ConfigUtils
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class RestFragment : BaseFragment<LiveWorkoutViewModel>() {
    override val viewModel: LiveWorkoutViewModel by sharedViewModel()
    /**
     * Separate from viewModel: it is taken from the parent fragment's store and assigned in
     * viewInitialization, so it must not be read before that runs.
     */
    lateinit var liveViewModel: LiveWorkoutViewModel

    /**
     * Resolved from Koin on first access without locking; here it is only read inside
     * viewInitialization.
     */
    val appPreference: AppPreference by lazy(LazyThreadSafetyMode.NONE) { get() }

    override fun getLayoutRes() = R.layout.fragment_rest

    override fun navigationBarColor(): Int = com.seltafen.fitness.ui.R.color.live_workout_ex_header_bg

    override fun statusBarColor(): Int = com.seltafen.fitness.ui.R.color.live_workout_bg

    /**
     * Caps the video view's height at the screen width, so it is never taller than it is wide.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        (requireView().findViewById<View>(R.id.videoView).layoutParams as ConstraintLayout.LayoutParams).matchConstraintMaxHeight =
            screenWidth
        activity?.let { context ->
            val attr = context.obtainStyledAttributes(intArrayOf(R.attr.live_wo_text_color))
            // The ARGB int goes through a hex string and is parsed back; opaque white 0xFFFFFFFF
            // becomes "#ffffffff".
            val contextAwareColor = "#" + Integer.toHexString(
                attr.getColor(
                    0,
                    ContextCompat.getColor(context, R.color.white)
                )
            )
            requireView().findViewById<AppCompatTextView>(R.id.exerciseName)
                .setTextColor(Color.parseColor(contextAwareColor))
            // The TypedArray is recycled only after getColor has read from it.
            attr.recycle()
        }
        // Fragments under the same parent get the same instance, so the timer, active index and
        // picker mode are shared with the parent's other children.
        liveViewModel =
            ViewModelProviders.of(
                requireParentFragment(), LiveWorkoutViewModel.PrefViewModelFactory(
                    requireActivity().application, appPreference
                )
            ).get(LiveWorkoutViewModel::class.java)

        // Without arguments, no timer text, speech or resizing is set up.
        arguments?.let { bundle ->
            val position = bundle.getInt(KEY_POSITION)
            val cell = liveViewModel.getRestCell(position)
            // Bound to the view's lifecycle, so updates stop once the view is destroyed.
            liveViewModel.restTimerLiveData.observe(viewLifecycleOwner) {
                requireView().findViewById<AppCompatTextView>(R.id.tvRestTimer).text =
                    it.toChronometerTimeString()
            }

            requireView().findViewById<AppCompatImageView>(R.id.restBackground)
                .loadImage(
                    ViewUtils.getGradientDrawable(
                        ConfigUtils.getRestWOColors(),
                        GradientDrawable.Orientation.RIGHT_LEFT
                    )
                )
            // If picker mode is already on when the view is built, the collapsed height is applied
            // at once without animation; outside LiveWorkoutFragment the current height is kept.
            if (liveViewModel.pickerMode.value == true) {
                val params =
                    requireView().findViewById<View>(R.id.videoView).layoutParams as ConstraintLayout.LayoutParams
                params.height =
                    (parentFragment as? LiveWorkoutFragment)?.collapsedVideoViewHeight
                        ?: requireView().findViewById<View>(R.id.videoView).height
                requireView().findViewById<View>(R.id.videoView).requestLayout()
            }

            // LiveData gives the latest index to each new observer, so a recreated view whose
            // position is already active requests its speech again.
            liveViewModel.activeIndexLiveData.observe(viewLifecycleOwner) { index ->

                if (index != null && position == index) {
                    liveViewModel.requestSpeech(cell.buildSpeech())
                }

            }

            liveViewModel.pickerMode.observe(viewLifecycleOwner) { pickerMode ->
                if (pickerMode) {
                    // Only animates once the view has a laid-out, positive height; before layout
                    // the change is skipped.
                    if (requireView().findViewById<View>(R.id.videoView).height > 0) {
                        requireView().findViewById<View>(R.id.videoView).animateToHeight(
                            (parentFragment as? LiveWorkoutFragment)?.collapsedVideoViewHeight
                                ?: requireView().findViewById<View>(R.id.videoView).height
                        )
                    }
                } else {
                    if (requireView().findViewById<View>(R.id.videoView).height > 0) {
                        requireView().findViewById<View>(R.id.videoView).animateToHeight(
                            (parentFragment as? LiveWorkoutFragment)?.defaultVideoViewHeight
                                ?: requireView().findViewById<View>(R.id.videoView).height
                        )

                    }
                }
            }
        }


    }

    companion object {
        private const val KEY_POSITION = "key_position"
        /**
         * The position goes into arguments, so it is restored when the system recreates the
         * fragment.
         */
        fun instance(position: Int): RestFragment {
            val fragment = RestFragment()
            fragment.arguments = Bundle().apply {
                putInt(KEY_POSITION, position)
            }
            return fragment
        }
    }

}
