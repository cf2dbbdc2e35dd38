/*
 * Shows a list of exercise progression cells, filtered by the bookmark flag passed to newInstance.
 * viewInitialization builds the RecyclerView and its adapter before subscribing to the view model,
 * so lists from either progression stream reach an existing adapter through onExerciseValue.
 * Bookmark taps write the flipped flag through AggregateRepository, and tile taps push a detail
 * fragment over fl_content.
 */
package com.seltafen.fitness.ui.progress.progression

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.modules.progress.view.AbstractExerciseProgressionListFragment
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.progress.adapter.ExerciseProgressionAdapter
import com.seltafen.repository.core.AggregateRepository

class ExerciseProgressionListFragment : AbstractExerciseProgressionListFragment(),
	FragmentNavigation {

	override fun getLayoutRes(): Int = R.layout.fragment_exercise_progression

	override fun viewInitialization(view: View) {
		super.viewInitialization(view)
		(activity as HomeActivity).hideBottomNavigation()
		setupView()
		setupListener()
		setupViewModelObserver()
	}

	/**
	 * This stays null until setupExerciseRecyclerView runs. onExerciseValue uses a safe call, so
	 * any list that arrived before then would be dropped.
	 */
	var mExerciseAdapter: ExerciseProgressionAdapter? = null

	companion object {
		private const val IS_BOOKMARKED = "is_bookmark_list"
		fun newInstance(isBookmark: Boolean = false): ExerciseProgressionListFragment =
			ExerciseProgressionListFragment().also {
				it.arguments = Bundle().apply {
					putBoolean(IS_BOOKMARKED, isBookmark)
				}
			}
	}

	private fun setupViewModelObserver() {
		// If the arguments or the key are missing, this falls back to false.
		val isBookmarked = arguments?.getBoolean(IS_BOOKMARKED) ?: false
		viewModel.observePlanLiveData(isBookmarked)
		// No-op observer; keeps the plan live data active
		viewModel.mPlanLive.observe(viewLifecycleOwner, Observer { plan ->
		})
		// Both streams render through the same onExerciseValue, so whichever one emits last
		// decides what is shown.
		viewModel.mExerciseProgressionBookmarkLive.observe(
			viewLifecycleOwner,
			EventObserver { exercise ->
				onExerciseValue(exercise)
			})
		viewModel.mExerciseProgressionLive.observe(viewLifecycleOwner, EventObserver { exercise ->
			onExerciseValue(exercise)
		})
	}

	private fun setupView() {
		setupExerciseRecyclerView()
	}

	private fun setupExerciseRecyclerView() {
		requireView().findViewById<RecyclerView>(R.id.rv_progression).let { recycler ->
			recycler.layoutManager = LinearLayoutManager(recycler.context)
			mExerciseAdapter = ExerciseProgressionAdapter(object :
				ExerciseProgressionAdapter.ExerciseInteractionListener {
				override fun onBookmarkClicked(exercise: ProgressionExerciseCell) {
					// This writes the negation of the current state, so a bookmarked exercise
					// (true) is stored as false, and an unbookmarked one (false) as true.
					AggregateRepository.updateExerciseBookmark(
						exercise.exercise.exId,
						exercise.exercise.type,
						!exercise.exercise.isBookmarked
					)
				}

				override fun onTileClicked(
					exercise: ProgressionExerciseCell,
					selectedType: String?
				) {
					openExerciseDetail(exercise, selectedType)
				}
			})
			recycler.adapter = mExerciseAdapter
		}
	}

	private fun onExerciseValue(exercise: List<ProgressionExerciseCell>) {
		// An empty list shows the placeholder layout and hides the list. The empty list is still
		// handed to the adapter below.
		if (exercise.isEmpty()) {
			Visibility(true, requireView().findViewById<ConstraintLayout>(R.id.layout_empty))
			Visibility(false, requireView().findViewById<RecyclerView>(R.id.rv_progression))
		} else {
			Visibility(false, requireView().findViewById<ConstraintLayout>(R.id.layout_empty))
			Visibility(true, requireView().findViewById<RecyclerView>(R.id.rv_progression))
		}

		mExerciseAdapter?.setData(exercise)
	}

	private fun openExerciseDetail(exercise: ProgressionExerciseCell, selectedType: String?) {
		// After the fragment is detached, activity is null and the tap is ignored.
		if (activity != null) {
			addFragments(
				activity as BaseActivity<*>,
				ExerciseProgressionDetailFragment.newInstance(exercise, selectedType),
				R.id.fl_content, true, addFragment = true, animation = true
			)
		}
	}

	private fun setupListener() {}
}
