/*
 * Bound mutable property reference to currentUserWrap on one UserRepository, giving code a
 * KMutableProperty0 view of that property.
 */
package com.seltafen.repository.core

import com.seltafen.repository.components.UserWrap
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable property reference to currentUserWrap. set casts its value to UserWrap, so passing null
 * throws.
 */
internal class CurrentUserWrapInitCheckReference(repository: UserRepository) :
    MutablePropertyReference0Impl(
        repository,
        UserRepository::class.java,
        "currentUserWrap",
        "getCurrentUserWrap()Lcom/seltafen/repository/components/UserWrap;",
        0
    ) {

    /**
     * get reads the property directly rather than by reflection, first casting the bound receiver
     * back to UserRepository.
     */
    override fun get(): Any? {
        return ((receiver) as UserRepository).currentUserWrap
    }

    override fun set(value: Any?) {
        ((receiver) as UserRepository).currentUserWrap = value as UserWrap
    }
}
