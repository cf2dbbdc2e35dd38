/*
 * Gives each intro section kind a fixed order number for its OrderedCell. The numbers rise in
 * declaration order from HEADER at 10 to COMPLETE_PROFILE at 210, with gaps such as 30 and 60 left
 * unused.
 */
package com.seltafen.fitness.intro

enum class IntroCardOrder(val order: Int) {
    HEADER(10),
    VIDEO_CARD(20),
    PROGRAMS_TITLE(40),
    PROGRAMS_RAIL(50),
    PLAN_PACKS_TITLE(70),
    PLAN_PACKS_RAIL(80),
    EXPLORE_PLANS(90),
    CONNECT_TO_TRAINER(100),
    ABOUT_ME_TITLE(110),
    ABOUT_ME(120),
    TRANSFORMATIONS_TITLE(150),
    TRANSFORMATIONS_RAIL(160),
    TESTIMONIALS_TITLE(170),
    TESTIMONIALS_RAIL(180),
    MORE_TITLE(190),
    FAQ(200),
    COMPLETE_PROFILE(210)
}
