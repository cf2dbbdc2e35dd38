/*
 * Defines two constants, each carrying a lowercase string value.
 */
package com.seltafen.repository.data

enum class ConsumptionType(val value: String) {
    SERVING("serving"),
    SERVING_SIZE("serving_size")
}
