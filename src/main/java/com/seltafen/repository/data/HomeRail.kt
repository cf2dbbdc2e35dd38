/*
 * Maps each home rail choice to its stored string value.
 */
package com.seltafen.repository.data

enum class HomeRail(val value: String) {
    PROGRAMS("programs"),
    BOTH("both")
}
