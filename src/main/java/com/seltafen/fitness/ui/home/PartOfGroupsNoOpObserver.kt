/*
 * Singleton observer of the group-membership resource. Its callback is empty, so every Resource
 * value, and null, passes without effect.
 */
package com.seltafen.fitness.ui.home

import androidx.lifecycle.Observer
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.GroupPartOfWrap

internal object PartOfGroupsNoOpObserver : Observer<Resource<GroupPartOfWrap>> {
    /**
     * Intentionally ignores every update. Observing probably only keeps the LiveData active.
     */
    override fun onChanged(value: Resource<GroupPartOfWrap>?) {}
}
