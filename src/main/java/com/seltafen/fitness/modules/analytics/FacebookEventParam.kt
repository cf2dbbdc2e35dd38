/*
 * Parameter keys that FacebookAnalytics.log writes into the event bundle.
 */
package com.seltafen.fitness.modules.analytics

enum class FacebookEventParam(val key: String) {
    Value("value"),
    Currency("currency")
}
