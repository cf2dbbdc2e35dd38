/*
 * Holds calorie and macronutrient amounts with Firestore key mapping and Parcel support, plus
 * helpers that return a new Macros for scaling, summing and dividing, and compute energy or
 * percent shares from the fields.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.PropertyName

data class Macros(
    @get:PropertyName("calories")
    @set:PropertyName("calories")
    var calories: Double = 0.0,

    @get:PropertyName("carbs")
    @set:PropertyName("carbs")
    var carbs: Double = 0.0,

    @get:PropertyName("fat")
    @set:PropertyName("fat")
    var fat: Double = 0.0,

    @get:PropertyName("protein")
    @set:PropertyName("protein")
    var protein: Double = 0.0,

    ) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in declaration order; createFromParcel reads them back by position, so
     * both orders must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(calories)
        parcel.writeDouble(carbs)
        parcel.writeDouble(fat)
        parcel.writeDouble(protein)
    }

    class Creator  : Parcelable.Creator<Macros> {
        override fun createFromParcel(parcel: Parcel): Macros {
            return Macros(parcel.readDouble(),  parcel.readDouble(),  parcel.readDouble(),  parcel.readDouble())
        }

        override fun newArray(size: Int): Array<Macros?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<Macros> = Creator()
    }
}


/**
 * Scales each field, e.g. a factor of 2.0 turns 100 calories into 200.
 */
operator fun Macros.times(times: Double): Macros {
    return Macros(
        calories = this.calories * times,
        carbs = this.carbs * times,
        fat = this.fat * times,
        protein = this.protein * times
    )
}

fun Macros.add(macros: Macros): Macros {
    return Macros(
        calories = this.calories + macros.calories,
        carbs = this.carbs + macros.carbs,
        fat = this.fat + macros.fat,
        protein = this.protein + macros.protein
    )
}

/**
 * A zero divisor yields Infinity or NaN rather than an exception.
 */
fun Macros.divide(times: Double): Macros {
    return Macros(
        calories = this.calories / times,
        carbs = this.carbs / times,
        fat = this.fat / times,
        protein = this.protein / times
    )
}

/**
 * Uses 4 kcal per gram for carbs and protein and 9 for fat, ignoring the stored calories: 10 g
 * carbs, 5 g protein and 2 g fat give 78.
 */
fun Macros.computeCalories(): Double {
    val kcal = 4
    return this.carbs * kcal + this.protein * kcal + this.fat * 9
}

fun Macros.proteinPercentage(): Double {
    // Gives the percent of stored calories that comes from protein; the guard returns 0 instead of
    // dividing by zero, e.g. 25 g protein in 400 kcal gives 25.
    if (this.calories == 0.0 || this.protein == 0.0) return 0.0
    return 100 * (this.protein * 4 / this.calories)
}

fun Macros.fatPercentage(): Double {
    if (this.calories == 0.0 || this.fat == 0.0) return 0.0
    return 100 * (this.fat * 9 / this.calories)
}

fun Macros.carbsPercentage(): Double {
    if (this.calories == 0.0 || this.carbs == 0.0) return 0.0
    return 100 * (this.carbs * 4 / this.calories)
}
