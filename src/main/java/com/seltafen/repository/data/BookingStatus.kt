/*
 * Pairs each booking status string as stored with the label shown for it.
 */
package com.seltafen.repository.data

enum class BookingStatus(val value: String, val displayValue: String) {
    BOOKED("booked", "Booked"),
    CANCELLED("cancelled", "Cancelled"),
    MISSED("missed", "Missed"),
    COMPLETED("Completed", "Completed")
}
