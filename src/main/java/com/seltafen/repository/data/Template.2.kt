package com.seltafen.repository.data

/**
 * These strings are compared with stored template type values, so each must match the stored text
 * exactly, including case and underscores.
 */
const val HERO_SLIDER = "hero_slider"

const val FEATURE_SLIDER = "feature_slider"

const val PROGRAM_GRID = "program_grid"

const val POSTER= "poster"

const val MEMBERSHIP_GRID = "membership_grid"

const val TESTIMONIAL_SLIDER = "testimonial_slider"

const val ABOUT_ME_GRID = "about_me_grid"

const val TRANSFORMATION_SLIDER = "transformation_slider"
