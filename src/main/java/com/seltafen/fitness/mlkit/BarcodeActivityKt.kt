@file:JvmName("BarcodeActivityKt")

package com.seltafen.fitness.mlkit

/**
 * Used both as the camera permission request code and as the food detail activity request code.
 */
const val RC_PERM_CAMERA = 57007

const val KEY_BARCODE = "key_barcode"
