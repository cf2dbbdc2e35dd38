/*
 * Each click passes the clicked view unchanged to the wrapped function, which runs synchronously.
 */
package com.seltafen.fitness.ui.workout

import android.view.View

/**
 * Adapts a Kotlin lambda to View.OnClickListener.
 */
internal class SingleVideoClickListenerAdapter(private val function: (view: View) -> Unit) :
    View.OnClickListener {
    override fun onClick(view: View) {
        function(view)
    }
}
