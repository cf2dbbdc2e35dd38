/*
 * Pairs each intro section kind with a string key stored in vlue. Most keys are lowercase
 * snake_case, while LEARN_MORE carries "Learn More".
 */
package com.seltafen.fitness.intro

enum class IntroType(val vlue: String) {
    HERO_SLIDER("hero_slider"),
    VIDEO("introductory_video"),
    ABOUT_ME("about_me_grid"),
    EXPLORE_PLAN("program_grid"),
    COMPLETE_ONBOARDING("complete_onboarding"),
    CONNECT_TRAINER("connect_with_trainer"),
    LEARN_MORE("Learn More"),
    TRANSFORMATION("transformation_slider"),
    TESTIMONIALS("testimonial_slider"),
    FAQ("faq")
}
