/*
 * Holds an ordered section title with a non-null title; showSeeAll defaults to false.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.ui.cell.OrderedCell

class IntroTitleCell(order: Int, val title: String, val showSeeAll: Boolean = false) : OrderedCell(order)
