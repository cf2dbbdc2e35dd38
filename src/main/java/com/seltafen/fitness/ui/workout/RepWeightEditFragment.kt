/*
 * Shows an editable list of sets for one exercise of a workout and saves the changes through a
 * view model. instance packs the workout, day id, exercise and group index into the arguments.
 * viewInitialization reads them back, binds a RecyclerView adapter, observes the view model and
 * then calls setUp. The screen works through repWeightViewModel, while the base class gets the
 * Koin-injected instance through viewModel. Tearing down the view clears the repository's shared
 * localCopy.
 */
package com.seltafen.fitness.ui.workout

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.view.delegate.trackmeasurement.SaveListener
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.OnAddSetClickListener
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.Workout
import org.koin.android.ext.android.inject

class RepWeightEditFragment : BaseFragment<RepWeightEditViewModel>(), OnAddSetClickListener,
    SaveListener {

    companion object {
        /**
         * The keys written here must match the ones read back in viewInitialization.
         */
        fun instance(
            workout: Workout?,
            dayId: String?,
            selectedExercise: String,
            selectedGroupIndex: Int
        ): RepWeightEditFragment {
            val fragment = RepWeightEditFragment()
            val bundle = Bundle()
            bundle.putParcelable("workoutData", workout)
            bundle.putString("dayId", dayId)
            bundle.putString("selected_exercise",selectedExercise)
            bundle.putInt("selected_group_index",selectedGroupIndex)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * BaseFragment gets this through viewModel, but the observers and actions below use
     * repWeightViewModel.
     */
    private val koinViewModel: RepWeightEditViewModel by inject()
    private lateinit var repWeightViewModel: RepWeightEditViewModel

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager

        // The fragment is passed twice because it implements both OnAddSetClickListener and
        // SaveListener.
        val adapter = RepWeightEditAdapter(this,this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<AppCompatImageView>(R.id.iv_back_button).setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
        repWeightViewModel = ViewModelProvider(this)[RepWeightEditViewModel::class.java]

        val argument = arguments

        if (argument != null) {
            val workout = argument.getParcelable<Workout>("workoutData")
            val dayId = argument.getString("dayId")
            // A missing exercise becomes an empty string, and a missing group index becomes 0.
            val selectedExercise = argument.getString("selected_exercise","")
            val selectedGroupIndex = argument.getInt("selected_group_index")
            // With no workout nothing is observed or set up, so the list stays empty and the title
            // is never set.
            if (workout != null) {
                // An observer with an empty body still keeps these LiveData active while the view
                // lives.
                repWeightViewModel.dayMediatorLiveData.observe(viewLifecycleOwner) { }
                repWeightViewModel.dayWiseLiveData.observe(viewLifecycleOwner) { }

                repWeightViewModel.stateCellsLiveData.observe(viewLifecycleOwner) {
                    adapter.update(it)
                }

                repWeightViewModel.exerciseNameLiveData.observe(viewLifecycleOwner) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvExerciseName).text = it
                }

                // Runs after the observers are attached, so the list and title show whatever setUp
                // posts.
                repWeightViewModel.setUp(workout, dayId, selectedExercise,selectedGroupIndex)
            }
        }
    }

    override fun onAddSet() {
        repWeightViewModel.onAddSet()
    }

    override fun onSave() {
        repWeightViewModel.save()
        activity?.supportFragmentManager?.popBackStack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears shared repository state on every view teardown, including back navigation and
        // configuration changes.
        WorkoutDayWiseRepository.localCopy = null
    }
    override fun getLayoutRes(): Int {
        return R.layout.fragment_rep_weight_edit
    }

    override val viewModel: RepWeightEditViewModel get() {
        return koinViewModel
    }
}
