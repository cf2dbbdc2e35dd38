/*
 * Exposes a DayWiseWrap's activeCategoryType as a KMutableProperty0, delegating every get and set
 * to that wrap.
 */
package com.seltafen.repository.components

import kotlin.reflect.KMutableProperty0

internal class ActiveCategoryTypeReference(wrap: DayWiseWrap) :
    KMutableProperty0<String> by wrap::activeCategoryType
