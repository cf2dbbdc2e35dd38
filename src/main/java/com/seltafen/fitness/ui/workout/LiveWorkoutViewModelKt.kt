/*
 * Holds a default weight constant that Java code reaches through the class LiveWorkoutViewModelKt.
 */
@file:JvmName("LiveWorkoutViewModelKt")

package com.seltafen.fitness.ui.workout

/**
 * Because it is const, each use site gets this value copied in at compile time.
 */
const val DEFAULT_WEIGHTS: Double = 10.0
