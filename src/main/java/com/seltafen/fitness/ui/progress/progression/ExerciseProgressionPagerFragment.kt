/*
 * Hosts the progression screen: a header with a title and back button above a tab-driven
 * ViewPager2 whose pages come from ExerciseProgressionPagerAdapter. viewInitialization sets up the
 * header and pager first, then wires the back button to the activity's back handling.
 */
package com.seltafen.fitness.ui.progress.progression

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.view.AbstractExerciseProgressionPagerFragment
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.progress.adapter.ExerciseProgressionPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class ExerciseProgressionPagerFragment : AbstractExerciseProgressionPagerFragment(),
	FragmentNavigation {
	override fun getLayoutRes(): Int = R.layout.fragment_exercise_progression_pager

	override fun viewInitialization(view: View) {
		super.viewInitialization(view)
		(activity as HomeActivity).hideBottomNavigation()
		setupView()
		setupListener()
	}

	private fun setupListener() {
		requireView().findViewById<AppCompatImageView>(R.id.iv_back).setSafeOnClickListener {
			activity?.onBackPressed()
		}
	}

	private fun setupView() {
		requireView().findViewById<AppCompatTextView>(R.id.tv_title)
			.apply {
				visibility = View.VISIBLE
				text = getString(com.seltafen.fitness.ui.R.string.title_progression)
			}

		requireView().findViewById<AppCompatImageView>(R.id.iv_back)
			.apply {
				visibility = View.VISIBLE
			}

		// The end icon is given a drawable but stays hidden.
		requireView().findViewById<AppCompatImageView>(R.id.iv_end)
			.apply {
				visibility = View.GONE
				setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_progress_add))
			}
		setupViewPager()
	}

	internal var mPagerAdapter: ExerciseProgressionPagerAdapter? = null

	private fun setupViewPager() {
		// The adapter is built from the host activity, not from this fragment.
		mPagerAdapter = ExerciseProgressionPagerAdapter(requireActivity())
		requireView().findViewById<ViewPager2>(R.id.vp_exercise).apply {
			// Swiping is turned off, so pages change only through tab selection handled by the
			// mediator.
			isUserInputEnabled = false
			// Keeps one page on each side of the current one alive.
			offscreenPageLimit = 1
			adapter = mPagerAdapter

			// This is attached after the adapter is set, because TabLayoutMediator.attach requires
			// an adapter. Each tab's label comes from getTabTitle for its position, or is null if
			// the adapter field is null.
			TabLayoutMediator(
				requireView().findViewById<TabLayout>(R.id.tabLayout),
				this,
				TabLayoutMediator.TabConfigurationStrategy { tab: TabLayout.Tab, position: Int ->
					tab.text = mPagerAdapter?.getTabTitle(position)
				}).attach()
		}
	}

	companion object {

		fun newInstance(): ExerciseProgressionPagerFragment = ExerciseProgressionPagerFragment()
	}
}
