/*
 * Outcomes of a pre-payment check, each tied to a dotted string in its value property.
 */
package com.seltafen.repository.model.payment

enum class PrePayStatus(val value: String) {
    ABORT("purchase.abort"),
    SUBSCRIPTION("purchase.subscription"),
    EXTEND("purchase.extend"),
    CONFLICT("purchase.conflict"),
    OK("purchase.ok")
}
