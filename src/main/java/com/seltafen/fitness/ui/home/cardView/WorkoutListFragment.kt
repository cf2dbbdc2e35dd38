/*
 * Shows a titled list of workout cells handed over through fragment arguments, and routes taps on
 * them to other screens. instance packs the cells, date, day id, source and title into the
 * arguments bundle, and viewInitialization reads them back. It fills a WorkoutListAdapter that
 * calls back into this fragment and rebinds the list each time the view model's workout aggregate
 * emits. The selection and view-more callbacks copy the date, day id and source arguments into
 * intent extras under the same key strings.
 */
package com.seltafen.fitness.ui.home.cardView

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.cell.homeActivity.WO_REDIRECTION
import com.seltafen.fitness.modules.home.cell.homeActivity.WorkoutCell
import com.seltafen.fitness.modules.home.model.WorkoutModel
import com.seltafen.fitness.modules.home.viewmodel.WorkoutListViewModel
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.home.WorkoutListActivity
import com.seltafen.fitness.ui.home.cardView.adapter.WorkoutListAdapter
import com.seltafen.fitness.ui.home.cardView.adapter.delegate.OnWorkoutDelegateClickListener
import com.seltafen.fitness.ui.workout.WorkoutDetailActivity
import com.seltafen.repository.data.WoMainButtonType
import org.koin.androidx.viewmodel.ext.android.getViewModel

class WorkoutListFragment : BaseFragment<WorkoutListViewModel>(), OnWorkoutDelegateClickListener {

    companion object {
        const val KEY_WORKOUT_CELLS = "key_workout_cells"
        /**
         * Keys written here are read back under the same strings in viewInitialization,
         * onWorkoutSelected and onViewMore, so renaming one here alone makes those reads return
         * null.
         */
        fun instance(
            cells: ArrayList<WorkoutCell>,
            selectedDate: String,
            dayId: String,
            source: String,
            title:String
        ): WorkoutListFragment {
            val fragment = WorkoutListFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList(KEY_WORKOUT_CELLS, cells)
            bundle.putString("selectedDate", selectedDate)
            bundle.putString("dayId", dayId)
            bundle.putString("workoutSource", source)
            bundle.putString("bundleTitle",title)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * LazyThreadSafetyMode.NONE skips synchronisation, so the view model is resolved by Koin on
     * the first read of viewModel and that read should happen on the main thread.
     */
    private val viewModelDelegate = lazy(LazyThreadSafetyMode.NONE) { getViewModel<WorkoutListViewModel>() }
    override val viewModel: WorkoutListViewModel
        get() = viewModelDelegate.value

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        val cells = requireArguments().getParcelableArrayList<WorkoutCell>(KEY_WORKOUT_CELLS)
        // A missing date becomes an empty string, and that is what updateList receives in the
        // observer below.
        val date = requireArguments().getString("selectedDate") ?: ""
        var workoutTitle=arguments?.getString("bundleTitle")
        requireView().findViewById<AppCompatTextView>(R.id.workoutListTitle).text=workoutTitle

        val adapter = WorkoutListAdapter(this@WorkoutListFragment)

        // cells is null when the argument is absent; the adapter then stays empty and the observer
        // below does nothing.
        cells?.toList()?.let {
            adapter.setData(it)
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<AppCompatImageView>(R.id.ivBackButton).setOnClickListener {
            requireActivity().onBackPressed()
        }

            // The emitted value itself is unused; each emission passes the same cells list to
            // updateList first and only then rebinds it, so the adapter gets the list after the
            // view model has handled it for the date.
            viewModel.getWorkoutAggregate().observe(viewLifecycleOwner) {
                cells?.let { cellsList ->
                    viewModel.updateList(date, cellsList)
                    adapter.setData(cellsList)
                }
            }

    }

    override fun getLayoutRes() = R.layout.fragment_workout_list

    /**
     * The extras come from this fragment's arguments; a null workout on the model gives null id
     * and type extras.
     */
    override fun onWorkoutSelected(workoutModel: WorkoutModel) {
        val date = arguments?.getString("selectedDate")
        val dayId = arguments?.getString("dayId")
        val workoutSource = arguments?.getString("workoutSource")
        startActivity(Intent(requireActivity(), WorkoutDetailActivity::class.java).apply {
            putExtra("selectedDate", date)
            putExtra("dayId", dayId)
            putExtra("workoutSource", workoutSource)
            putExtra("workoutId", workoutModel.workout?.id)
            putExtra("workout_type", workoutModel.workout?.type)
        })
        // Called right after startActivity so the new screen slides in from the right.
        activity?.overridePendingTransition( R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }

    override fun onWorkoutRedirect(redirection: WO_REDIRECTION) {

    }

    override fun onViewMore(cell: WorkoutCell) {
        val date = arguments?.getString("selectedDate")
        val dayId = arguments?.getString("dayId")
        val workoutSource = arguments?.getString("workoutSource")

        // The tapped cell's main workout always goes first, followed by one cell per alternative
        // workout in their given order.
        var list: ArrayList<WorkoutCell> = ArrayList()
        list.add(WorkoutCell(cell.workout))
        cell.altWorkouts?.let {
            list.addAll(it.map { data -> WorkoutCell(data) })
        }

        // For TILE cells whose workout has a localized alternative name or is a single video, the
        // main workout is dropped, so a main plus two alternatives yields two cells instead of
        // three. removeAt(0) cannot fail because the list holds at least the main cell.
        if (cell.workout.workout?.altNameLocalized != null || cell.workout.workout?.isSingleVideo==true) {
            if (cell.woMainButtonType == WoMainButtonType.TILE) {
                list?.removeAt(0)
            }
        }

        // The title argument is not forwarded; only the cells, date, day id and source are.
        startActivity(Intent(requireActivity(), WorkoutListActivity::class.java).apply {
            putExtra(KEY_WORKOUT_CELLS, list)
            putExtra("selectedDate", date)
            putExtra("dayId", dayId)
            putExtra("workoutSource", workoutSource)
        })
        activity?.overridePendingTransition( R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }
}
