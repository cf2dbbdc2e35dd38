/*
 * Facade over the default greenrobot EventBus. subscribe and unSubscribe check registration first,
 * so a repeated call does nothing. Posted events must extend BaseEventClass. The bus keeps sticky
 * events for later subscribers until removeAllSticky clears them.
 */
package com.seltafen.fitness.support.common

import org.greenrobot.eventbus.EventBus

object FitnessEventBus {

    private val eventBus = EventBus.getDefault()

    fun subscribe(subscriber: Any) {
        if (!eventBus.isRegistered(subscriber)) eventBus.register(subscriber)
    }

    fun unSubscribe(subscriber: Any) {
        if (eventBus.isRegistered(subscriber)) eventBus.unregister(subscriber)
    }

    fun postEvent(event:BaseEventClass) {
        eventBus.post(event)
    }

    fun postEventSticky(event: BaseEventClass) {
        eventBus.postSticky(event)
    }

    fun removeAllSticky() {
        eventBus.removeAllStickyEvents()
    }

    fun hasSubscribersForEvent(event: Class<*>): Boolean {
        return eventBus.hasSubscriberForEvent(event)
    }

    fun <T> getStickyEvent(eventType: Class<T>): T {
        return eventBus.getStickyEvent(eventType)
    }
}
