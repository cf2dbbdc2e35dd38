/*
 * Common base for legacy chat view models: each subclass is both a Firestore query-snapshot
 * listener and a task-failure listener.
 */
package com.seltafen.fitness.modules.chat.legacy.viewmodel

import android.app.Application
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.QuerySnapshot

abstract class BaseChatViewModel(application: Application) : BaseScopeViewModel(application), OnFailureListener, EventListener<QuerySnapshot>
