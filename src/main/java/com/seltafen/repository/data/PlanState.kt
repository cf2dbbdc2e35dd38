/*
 * Plan states, each paired with the string it is stored and compared as.
 */
package com.seltafen.repository.data

enum class PlanState(val value: String) {
    Activated("activated"),
    Expired("expired"),
    Inactive("inactive"),
    InGrace("inGrace"),
    ShouldPurchase("shouldpurchase")

}
