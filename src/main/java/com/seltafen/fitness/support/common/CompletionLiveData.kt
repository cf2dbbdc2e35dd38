/*
 * Adapts a Play services Task: success publishes Resource(true), and failure publishes a Resource
 * carrying the task's exception.
 */
package com.seltafen.fitness.support.common

import androidx.lifecycle.LiveData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class CompletionLiveData : LiveData<Resource<Boolean>>(), OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            value = Resource(true)
        } else {
            value = Resource(task.exception)
        }
    }
}
