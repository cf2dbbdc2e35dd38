/*
 * Gives the activity a coroutine scope on the main dispatcher tied to one Job, and onDestroy
 * cancels that Job along with every coroutine launched from it.
 */
package com.seltafen.fitness.ui.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class BaseScopeActivity<VM: BaseViewModel>: BaseActivity<VM>(), CoroutineScope {
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }
}
