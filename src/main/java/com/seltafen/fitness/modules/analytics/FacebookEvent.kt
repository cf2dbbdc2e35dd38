/*
 * Event names that FacebookAnalytics.log sends as nameValue strings.
 */
package com.seltafen.fitness.modules.analytics

enum class FacebookEvent(val nameValue: String) {
    CompleteRegistration("CompleteRegistration"),
    InitiateCheckout("InitiateCheckout"),
    Subscribe("Subscribe")
}
