/*
 * Supplies a coroutine scope and lazily injected network API clients for repositories that fetch
 * remote data. Coroutines launched in this scope run on the IO dispatcher under one supervisor
 * job. Uncaught failures go to the local exception handler, which prints them instead of
 * propagating them.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.api.FDCApi
import com.seltafen.repository.api.FitbuddVimeoApi
import com.seltafen.repository.api.HomeApi
import com.seltafen.repository.api.VideoCallApi
import com.seltafen.repository.api.VimeoApi
import com.seltafen.repository.components.Wrap
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import org.koin.core.inject

open class BaseRemoteRepository<T : Wrap> : BaseRepository<T>(), CoroutineScope {

    override fun list(remotePath: String): LiveData<Resource<List<T>>> {
        TODO("Not yet implemented")
    }

    override fun get(remotePath: String): LiveData<Resource<T>> {
        TODO("Not yet implemented")
    }

    override fun add(wrap: T): LiveData<Resource<T>> {
        TODO("Not yet implemented")
    }

    override fun update(wrap: T): LiveData<Resource<T>> {
        TODO("Not yet implemented")
    }

    override fun delete(wrap: T): LiveData<Resource<T>> {
        TODO("Not yet implemented")
    }

    override fun removeListObserver() {
        TODO("Not yet implemented")
    }

    override fun removeWrapObserver(id: String) {
        TODO("Not yet implemented")
    }

    override fun overwrite(wrap: T): LiveData<Resource<T>> {
        TODO("Not yet implemented")
    }

    /**
     * Shared by every coroutine launched from this scope: one child failing does not cancel its
     * siblings, but cancelling this job cancels them all.
     */
    private val job = SupervisorJob()
    /**
     * Rebuilt on each read, yet always combines the same job and handler instances.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job + coroutineExceptionHandler

    /**
     * Receives exceptions that no coroutine in this scope caught and prints their stack trace; the
     * failed coroutine ends, while its siblings keep running.
     */
    private val coroutineExceptionHandler: CoroutineExceptionHandler = object: AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
            exception.message
        }
    }
    /**
     * Koin resolves each client lazily on first access, not at construction.
     */
    protected val fdcApi: FDCApi by inject()
    protected val vimeoApi: VimeoApi by inject()
    protected val fituddVimeoApi: FitbuddVimeoApi by inject()
    protected val videoCallApi: VideoCallApi by inject()
    protected val homeApi: HomeApi by inject()
}
