/*
 * Wires the home progression screen's LiveData to abstract callbacks that concrete fragments
 * render. Once the view exists, viewInitialization registers the observers. The current-user
 * stream gates plan loading. Plan, check-in header, comparison images, measurements, measurement
 * target, exercise progression and check-in count each reach their own hook. Every observer is
 * bound to viewLifecycleOwner, so LiveData stops delivering when the fragment's view is destroyed.
 */
package com.seltafen.fitness.modules.progress.view

import android.view.View
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.checkin.models.CheckInHeaderModel
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.modules.progress.cell.ProgressionMeasurementCell
import com.seltafen.fitness.modules.progress.viewmodel.HomeProgressionViewModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.utils.dumpError
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeFragment
import com.seltafen.repository.core.UserRepository
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractHomeProgressionFragment :
    BaseScopeFragment<HomeProgressionViewModel>() {

    /**
     * Resolved lazily by Koin the first time viewModel is read, which happens inside
     * setupViewModelObserver.
     */
    private val viewModelLazy by viewModel<HomeProgressionViewModel>()

    override val viewModel: HomeProgressionViewModel
        get() = viewModelLazy

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupViewModelObserver()
    }

    /**
     * Receives true when the plan LiveData emits null, and false for any non-null plan.
     */
    abstract fun onPlanValue(isError: Boolean)

    /**
     * Receives null whenever the check-in result is not successful, so implementations must handle
     * a missing header.
     */
    abstract fun onCheckinHeaderValue(checkInHeaderModel: CheckInHeaderModel?)

    abstract fun onComparisonImageValue(imageCellList: List<Cell>?)

    /**
     * The hooks from here down are fed from EventObserver, while the plan and header hooks use a
     * plain Observer.
     */
    abstract fun onMeasurementProgressionValue(measurementCellList: List<ProgressionMeasurementCell>)

    abstract fun onMeasurementTargetValue(target: Boolean)

    abstract fun onExerciseProgressionValue(exerciseCellList: List<ProgressionExerciseCell>)

    abstract fun onCheckInCountValue(count: Int)

    /**
     * Must run after the view is created, because every observation is tied to viewLifecycleOwner.
     */
    private fun setupViewModelObserver() {

        // This fragment asks the view model to observe the plan only after a successful
        // current-user result. Any other result is ignored here.
        UserRepository.getCurrent().observe(viewLifecycleOwner, Observer {
            if (it.isSuccessful()) {
                viewModel.observePlanLiveData()
            }
        })

        viewModel.mPlanLive.observe(viewLifecycleOwner, Observer {
            onPlanValue(it == null)
        })

        viewModel.mCheckInAggregateLive.observe(viewLifecycleOwner, Observer {

        })

        // Logs the header LiveData's current value before the observer attaches, to show whether a
        // value already exists.
        dumpError("setupViewModelObserver ${viewModel.mCheckinCellLive.value}")
        viewModel.mCheckinCellLive.observe(viewLifecycleOwner, Observer {
            if (it.isSuccessful()) {
                // On success the header payload is passed through. Otherwise the else branch sends
                // null.
                onCheckinHeaderValue(it.data())
            } else {
                onCheckinHeaderValue(null)
            }
        })


        viewModel.mComparisonImageListLive.observe(viewLifecycleOwner, EventObserver {
            onComparisonImageValue(it)

        })

        viewModel.mMeasurementListLive.observe(viewLifecycleOwner, EventObserver {
            onMeasurementProgressionValue(it)
        })

        viewModel.mMeasurementTargetLive.observe(viewLifecycleOwner, EventObserver {
            onMeasurementTargetValue(it)
        })

        viewModel.mExerciseProgressionLive.observe(viewLifecycleOwner, EventObserver {
            onExerciseProgressionValue(it)
        })

        viewModel.mCheckInCountLive.observe(viewLifecycleOwner, EventObserver {
            onCheckInCountValue(it)
        })

    }
}
