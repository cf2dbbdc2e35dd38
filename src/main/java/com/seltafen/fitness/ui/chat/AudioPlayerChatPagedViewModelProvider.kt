package com.seltafen.fitness.ui.chat

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

import com.seltafen.fitness.modules.chat.legacy.viewmodel.ChatPagedFragmentViewModel

import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * A small property class that provides a [ChatPagedFragmentViewModel] on invoke.
 * @param fragment [Fragment] the owner of this view model.
 * @param qualifier [Qualifier] optional qualifier to use from koin graph
 * @param parameters [ParametersDefinition] optional parameter to inject in koin
 * */
class AudioPlayerChatPagedViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ChatPagedFragmentViewModel {
    /**
     * Shared view model, so it is scoped to the owning activity and the same instance is handed to
     * every fragment that asks for it.
     */
    override fun invoke(): ChatPagedFragmentViewModel =
        fragment.getSharedViewModel(ChatPagedFragmentViewModel::class, qualifier, parameters)
}
