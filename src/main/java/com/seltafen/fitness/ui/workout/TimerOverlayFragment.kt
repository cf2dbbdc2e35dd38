/*
 * Shows a timed countdown over a workout screen, then removes itself and tells its parent screen
 * to start. The companion stores the seconds and gradient colors as arguments. viewInitialization
 * reads them, paints the background and starts an inner CountDownTimer after half a second. Each
 * tick writes the remaining seconds to the text view. On finish, the timer pops the back stack and
 * calls the start method on whichever of three parent types hosts it.
 */
package com.seltafen.fitness.ui.workout

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.seltafen.fitness.R
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.repository.util.ConfigUtils
import org.koin.android.ext.android.inject

class TimerOverlayFragment : BaseFragment<LiveWorkoutViewModel>() {

    /**
     * Koin resolves the view model lazily, on first access through viewModel.
     */
    private val viewModelDelegate: Lazy<LiveWorkoutViewModel> = inject()


    override fun getLayoutRes(): Int {
        return R.layout.fragment_timer_overlay
    }

    override val viewModel: LiveWorkoutViewModel get() {
        return viewModelDelegate.value
    }

    override fun statusBarColor(): Int {
        return R.color.black
    }

    override fun navigationBarColor(): Int {
        return R.color.black
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupView()
        // Falls back to 3 seconds when there are no arguments or the key is missing.
        val time = arguments?.getInt("key_time", 3) ?: 3
        val colorArray = arguments?.getIntArray("key_color_array")
        Handler(Looper.getMainLooper()).postDelayed({
            // A time of 3 gives 3000 ms, ticking once per second.
            Timer(time * 1000L, 1 * 1000.toLong()).start()
        }, 500)
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout).background =
            ViewUtils.getGradientDrawable(colorArray ?: ConfigUtils.getCardioColors())
    }

    private fun setupView() {
    }

    companion object {
        fun instance(array: IntArray? = null, time: Int = 3): TimerOverlayFragment {

            val fragment = TimerOverlayFragment()
            // Without an array, a fixed two-color dark gradient is stored.
            val colorArray = array ?: arrayListOf<Int>().apply {
                add(Color.parseColor("#15131a"))
                add(Color.parseColor("#353040"))
            }.toIntArray()
            val bundle = Bundle()
            bundle.putInt("key_time", time)
            bundle.putIntArray("key_color_array", colorArray)
            fragment.arguments = bundle
            return fragment
        }
    }


    private inner class Timer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {

            try {
                // An IllegalStateException from this block, such as one from a fragment no longer
                // attached, is only logged.
                parentFragmentManager.popBackStack()
                ((parentFragment as? LiveWorkoutFragment)?.startWorkout())
                ((parentFragment as? LiveCardioFragment)?.startCardio())
                ((parentFragment as? SingleVideoFragment)?.startWorkout())
            } catch (e: IllegalStateException) {
                e.message.toString().dump()
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            // Skips hidden or detached fragments, where requireView could throw.
            if (!isVisible) return
            // Integer division truncates, so 2500 ms left shows 2.
            requireView().findViewById<AppCompatTextView>(R.id.tvTimer).text =
                (millisUntilFinished / 1000).toString()

        }
    }
}
