@file:JvmName("SetPasswordFragmentKt")

package com.seltafen.fitness.ui.auth

/**
 * Key under which the reset code is passed in, separate from KEY_FITBUDD_CODE used for this
 * fragment's arguments.
 */
const val CODE_RESET_FITBUD = "ftbdcode"
