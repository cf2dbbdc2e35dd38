package com.seltafen.fitness.modules.home.viewmodel

/**
 * Number of home data sources; it is declared here but nothing shown reads it.
 */
private const val HOME_DATE_SOURCE_COUNT = 6
