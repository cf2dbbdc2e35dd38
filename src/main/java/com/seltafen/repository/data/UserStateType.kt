package com.seltafen.repository.data

/**
 *
 * Defines the possible state of user account
 *
 */
enum class UserStateType(val value: String) {
    /**
     * The value strings are the stored form, so renaming a constant is safe but changing a string
     * is not.
     */
    LEAD(value = "lead"),
    INACTIVE(value = "inactive"),
    ACTIVE(value = "active"),
    EXPIRED(value = "expired")
}
