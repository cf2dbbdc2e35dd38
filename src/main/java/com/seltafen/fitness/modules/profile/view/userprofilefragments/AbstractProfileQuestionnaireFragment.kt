/*
 * Requests the profile questionnaire from the injected view model when the view is prepared. It
 * passes subclasses a list of cells on success or the error message on failure. Subclasses
 * implement only the two abstract callbacks, and the request and observation happen here.
 */
package com.seltafen.fitness.modules.profile.view.userprofilefragments

import android.view.View
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.profile.viewmodel.ProfileQuestionnaireViewModel
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractProfileQuestionnaireFragment :
    BaseFragment<ProfileQuestionnaireViewModel>() {

    override val viewModel: ProfileQuestionnaireViewModel by viewModel()

    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)
        // The request is issued before observing. The observer, tied to viewLifecycleOwner, still
        // receives the value once it is posted, and it is dropped when the view is destroyed.
        viewModel.getQuestions()
        observeDataChange()
    }

    private fun observeDataChange() {
        viewModel.questionListLiveData.observe(
            viewLifecycleOwner,
            Observer {
                when (it) {
                    is DataState.Success -> {
                        onGetProfileQuestionnaireListResponse(it.data)
                    }
                    is DataState.Failure -> {
                        onError(it.errorMessage)
                    }
                }
            }
        )
    }

    abstract fun onError(errorMessage: String)
    abstract fun onGetProfileQuestionnaireListResponse(list: List<Cell>)
}
