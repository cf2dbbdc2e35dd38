/*
 * Firestore model for a page template, holding an app config, a home flag, layouts and media, each
 * mapped by its Firestore field name. The string constants below name section kinds, such as
 * sliders, grids and a poster.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

/**
 * The Firestore field "app_config" maps to introHomeConfig, so the property name and the stored
 * name differ.
 */
data class Template(@get:PropertyName("app_config") @set:PropertyName("app_config")
                    var introHomeConfig: IntroHomeConfig? = null,
                    @get:PropertyName("isHome") @set:PropertyName("isHome")
                    var isHome: Boolean = false,
                    @get:PropertyName("layout") @set:PropertyName("layout")
                    var templateLayouts: List<TemplateLayout>? = null,
                    @get:PropertyName("media") @set:PropertyName("media")
                    var media: List<TemplateMedia>? = null) : Model()

const val HERO_SLIDER = "hero_slider"

const val FEATURE_SLIDER = "feature_slider"

const val PROGRAM_GRID = "program_grid"

const val POSTER= "poster"

const val MEMBERSHIP_GRID = "membership_grid"

const val TESTIMONIAL_SLIDER = "testimonial_slider"

const val ABOUT_ME_GRID = "about_me_grid"

const val TRANSFORMATION_SLIDER = "transformation_slider"
