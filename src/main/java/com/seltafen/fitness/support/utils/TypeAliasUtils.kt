/*
 * Callback shapes for click handlers that receive the chosen option as Any or String.
 */
package com.seltafen.fitness.support.utils

typealias ClickListenerAny = (option: Any) -> Unit

typealias ClickListenerString = (option: String) -> Unit
