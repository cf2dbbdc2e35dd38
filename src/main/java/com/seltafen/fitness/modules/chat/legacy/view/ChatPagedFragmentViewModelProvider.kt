/*
 * Resolves a ChatPagedFragmentViewModel through Koin's shared view model lookup, which ties the
 * instance to the fragment's host activity rather than to the fragment itself.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

import com.seltafen.fitness.modules.chat.legacy.viewmodel.ChatPagedFragmentViewModel

import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ChatPagedFragmentViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ChatPagedFragmentViewModel {
    /**
     * Each call looks the view model up again, so the fragment must be attached to its activity;
     * the parameters only matter when the view model is first created.
     */
    override fun invoke(): ChatPagedFragmentViewModel =
        fragment.getSharedViewModel(ChatPagedFragmentViewModel::class, qualifier, parameters)
}
