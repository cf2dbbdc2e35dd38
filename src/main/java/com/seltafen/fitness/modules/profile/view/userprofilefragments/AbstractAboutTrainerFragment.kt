/*
 * Base for fragments that show a trainer profile. After view preparation it reads the assign flag
 * from the arguments and asks the Koin-resolved view model to load the profile. It then observes
 * the resulting cell list and hands success data or the failure message to subclass hooks.
 */
package com.seltafen.fitness.modules.profile.view.userprofilefragments

import android.view.View

import com.seltafen.fitness.modules.profile.viewmodel.AboutTrainerViewModel
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment

import kotlin.LazyThreadSafetyMode

import org.koin.androidx.viewmodel.ext.android.getViewModel as getKoinViewModel

/**
 * Key of the boolean argument. If it is absent, or arguments are null, the flag is false.
 */
const val IS_ASSIGN_TRAINER = "assign_trainer"

abstract class AbstractAboutTrainerFragment : BaseFragment<AboutTrainerViewModel>() {

    private val viewModelDelegate = lazy(LazyThreadSafetyMode.NONE) { getKoinViewModel<AboutTrainerViewModel>() }
    override val viewModel: AboutTrainerViewModel by viewModelDelegate

    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)
        val isAssignTrainer = arguments?.getBoolean(IS_ASSIGN_TRAINER) ?: false
        viewModel.getTrainerProfile(isAssignTrainer)
        observeDataChange()
    }

    private fun observeDataChange() {

        // Bound to the view lifecycle, so the observer is dropped with the view. Any DataState
        // other than Success or Failure is ignored.
        viewModel.trainerProfileCellList.observe(viewLifecycleOwner) {
            when (it) {
                is DataState.Success -> onGetProfileResponse(it.data)
                is DataState.Failure -> onError(it.errorMessage)
            }
        }
    }

    abstract fun onGetProfileResponse(data: List<Cell>)
    abstract fun onError(errorMessage: String)
}
