/*
 * Contract for repositories of Wrap subtypes. Every add, update, delete, overwrite, get and list
 * call returns LiveData carrying a Resource for callers to observe, and the remove methods take
 * observers off again.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.Wrap
import java.io.Serializable

interface AppRepository<T : Wrap> : Serializable {

    fun add(wrap: T): LiveData<Resource<T>>

    fun update(wrap: T): LiveData<Resource<T>>

    fun delete(wrap: T): LiveData<Resource<T>>

    operator fun get(remotePath: String): LiveData<Resource<T>>

    fun list(remotePath: String): LiveData<Resource<List<T>>>

    fun removeWrapObserver(id: String)

    fun removeListObserver()

    fun overwrite(wrap: T): LiveData<Resource<T>>

}
