@file:JvmName("CheckInDetailFragmentKt")

package com.seltafen.fitness.ui.checkin.view

const val CAMERA_REQUEST_CODE = 0x64
