package com.seltafen.fitness.modules.home.viewmodel

/**
 * Which bottom navigation menu the home screen shows.
 */
enum class BottomNavigationTabMode {
    WITH_EXPLORE,
    WITHOUT_EXPLORE,
    WITHOUT_EXPLORE_SPLIT_PROGRESS
}
