/*
 * Holds body measurements and profile answers as nullable ValueData fields, read from and written
 * to Firestore through the snake_case keys named in each PropertyName.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

/**
 * Every field defaults to null, so the class gets the no-argument constructor Firestore needs, and
 * the bodayFat property is stored under the key body_fat.
 */
data class QuestionValue(
    @get:PropertyName("biceps") @set:PropertyName("biceps") var biceps: ValueData? = null,
    @get:PropertyName("body_fat") @set:PropertyName("body_fat") var bodayFat: ValueData? = null,
    @get:PropertyName("chest") @set:PropertyName("chest") var chest: ValueData? = null,
    @get:PropertyName("hips") @set:PropertyName("hips") var hips: ValueData? = null,
    @get:PropertyName("legs") @set:PropertyName("legs") var legs: ValueData? = null,
    @get:PropertyName("waist") @set:PropertyName("waist") var waist: ValueData? = null,
    @get:PropertyName("weight") @set:PropertyName("weight") var weight: ValueData? = null,
    @get:PropertyName("age") @set:PropertyName("age") var age: ValueData? = null,
    @get:PropertyName("dob") @set:PropertyName("dob") var dob: ValueData? = null,
    @get:PropertyName("name") @set:PropertyName("name") var name: ValueData? = null
) : Model()
