@file:JvmName("ComparisonFragmentKt")

package com.seltafen.fitness.ui.checkin.view

const val CHECK_IN_REQUEST_CODE_LEFT = 30952
private const val SOURCE_DATE_FORMAT = "dd MMM yyyy"
/**
 * Date patterns used to reformat a displayed date such as "05 Mar 2021" into "20210305".
 */
private const val TARGET_DATE_FORMAT = "yyyyMMdd"
