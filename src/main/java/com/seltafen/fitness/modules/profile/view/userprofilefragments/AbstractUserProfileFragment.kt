/*
 * Base class for profile screens that share the Koin-provided UserProfileViewModel. Once
 * preparation finishes, it asks the view model to load user detail and then observes
 * profileListLiveData for the view's lifetime. A Success list goes to onGetProfileListResponse and
 * a Failure message goes to onError, both of which subclasses implement.
 */
package com.seltafen.fitness.modules.profile.view.userprofilefragments

import android.view.View
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.profile.viewmodel.UserProfileViewModel
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractUserProfileFragment : BaseFragment<UserProfileViewModel>() {

    override val viewModel: UserProfileViewModel by viewModel()

    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)

        viewModel.getUserDetail()

        // LiveData replays its latest value to a new observer, so a result that arrives before
        // this line runs still reaches the subclass.
        observeDataChange()

    }

    private fun observeDataChange() {
        viewModel.profileListLiveData.observe(
            viewLifecycleOwner,
            Observer {
                // Only Success and Failure are handled, and any other state is ignored.
                when (it) {
                    is DataState.Success -> {
                        onGetProfileListResponse(it.data)
                    }
                    is DataState.Failure -> {
                        onError(it.errorMessage)

                    }
                }
            })

    }

    abstract fun onError(errorMessage: String)
    abstract fun onGetProfileListResponse(profileListResponse: List<Cell>)
}
