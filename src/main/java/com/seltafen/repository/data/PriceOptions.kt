/*
 * Holds one price plan read from Firestore, whose fields may be missing, and shares it between
 * Android components as a Parcelable. Accessor methods turn null fields into false, 0, 0.0 or "",
 * and the pricing helpers (isZeroCost, sellingPrice, dayPrice) are built only on those accessors.
 * writeToParcel and CREATOR.createFromParcel must handle the same fields in the same order,
 * because the parcel stores values by position and not by name.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.common.Model
import com.seltafen.fitness.support.utils.CurrencyUtil
import com.google.firebase.firestore.PropertyName

/**
 * Every constructor parameter has a default, so Kotlin also generates the no-argument constructor
 * that Firestore object mapping needs; the getter and setter PropertyName pairs bind each property
 * to its snake_case document key.
 */
data class PriceOptions(
    @get:PropertyName("active") @set:PropertyName("active")
    var active: Boolean? = false,

    @get:PropertyName("active_android") @set:PropertyName("active_android")
    var activeAndroid: Boolean? = false,

    @get:PropertyName("currency") @set:PropertyName("currency")
    var currency: String? = null,

    @get:PropertyName("price") @set:PropertyName("price")
    var price: Double? = null,

    @get:PropertyName("discount_enabled") @set:PropertyName("discount_enabled")
    var discount_enabled: Boolean? = false,

    @get:PropertyName("discounted_price") @set:PropertyName("discounted_price")
    var discounted_price: Double? = null,

    @get:PropertyName("duration") @set:PropertyName("duration")
    var duration: Int? = null,

    @get:PropertyName("duration_type") @set:PropertyName("duration_type")
    var duration_type: String? = null,

    @get:PropertyName("subs_duration_type") @set:PropertyName("subs_duration_type")
    var subs_duration_type: String? = null,

    @get:PropertyName("iap_id") @set:PropertyName("iap_id")
    var iapId: String? = null,

    @get:PropertyName("play_product_id") @set:PropertyName("play_product_id")
    var playProductId: String? = null,

    @get:PropertyName("id") @set:PropertyName("id")
    var id: String? = null,

    @get:PropertyName("mode") @set:PropertyName("mode")
    var mode: String? = null,

    @get:PropertyName("enable_trial_pack") @set:PropertyName("enable_trial_pack")
    var enableTrialPack: Boolean? = null,

    @get:PropertyName("trial_duration") @set:PropertyName("trial_duration")
    var trialDuration: Int? = null,

    @get:PropertyName("trial_duration_type") @set:PropertyName("trial_duration_type")
    var trialDurationType: String? = null,

    @get:PropertyName("trial_cost") @set:PropertyName("trial_cost")
    var trialCost: Double? = null
) : Model(), Parcelable {

    fun id(): String {
        return id ?: ""
    }

    fun mode(): String {
        return mode ?: ""
    }

    // A null flag counts as false, so the plan is enabled only when at least one of the two flags
    // is stored as true.
    fun isEnabled(): Boolean {
        return activeAndroid() || active()
    }

    // playProductId() already returns "" when activeAndroid is false, so the result also needs a
    // non-empty product id stored for a plan active on Android.
    fun isInAppPurchaseEnabled(): Boolean {
        return activeAndroid() && playProductId().length > 0
    }

    fun active(): Boolean {
        return active ?: false
    }

    fun activeAndroid(): Boolean {
        return activeAndroid ?: false
    }

    fun price(): Double {
        return price ?: 0.0
    }

    fun duration(): Int {
        return duration ?: 0
    }

    fun durationType(): String {
        return duration_type ?: ""
    }

    fun subsDurationType(): String {
        return subs_duration_type ?: ""
    }

    // A stored product id is hidden as "" unless activeAndroid is true, so callers get no product
    // id for a plan that is not active on Android.
    fun playProductId(): String {
        return if (activeAndroid()) playProductId ?: "" else ""
    }

    // A null currency is looked up as "", and any exception or null symbol from the lookup yields
    // "" rather than failing.
    fun currencyNotation(): String {
        return try {
            CurrencyUtil.getCurrencySymbol(currency ?: "") ?: "";
        } catch (e: Exception) {
            ""
        }
    }

    fun currency(): String {
        return currency ?: "";
    }

    // Comparing with true makes a null flag mean disabled.
    fun isDiscountEnabled(): Boolean {
        return discount_enabled == true
    }

    fun discountedPrice(): Double {
        return discounted_price ?: 0.0;
    }

    fun isTrialPackEnabled(): Boolean {
        return enableTrialPack ?: false
    }

    fun trialDuration(): Int {
        return trialDuration ?: 0
    }

    fun trialDurationType(): String {
        return trialDurationType ?: ""
    }

    fun trialCost(): Double {
        return trialCost ?: 0.0
    }

    // A missing price counts as 0.0, so this is true whenever the base price is 0.0, even if a
    // nonzero discounted price is set. It is also true when the discount is on and the discounted
    // price is 0.0 or missing; for example, price 10.0 with the discount enabled and
    // discounted_price null gives true.
    fun isZeroCost(): Boolean {
        return price() == 0.0 || (isDiscountEnabled() && discountedPrice() == 0.0)
    }

    // The discount flag alone picks the branch, so an enabled discount with no discounted_price
    // sells at 0.0.
    fun sellingPrice(): Double {
        return if (isDiscountEnabled()) discountedPrice() else price()
    }

    // Returns null for zero-cost plans and for a missing or non-positive duration, so the division
    // below never uses a duration of zero. Otherwise the result is selling price / (duration ×
    // factor); for example, selling price 90.0, duration 3 and factor 30 give 1.0.
    fun dayPrice(): Double? {
        return when {
            isZeroCost() -> {
                null
            }
            duration() <= 0 -> {
                null
            }
            else -> {
                // The factor comes from the PurchaseDurationType that find returns for the stored
                // duration_type string, or for "" when it is missing.
                val factor = PurchaseDurationType.find(durationType()).factor();
                sellingPrice() / (duration() * factor);
            }
        }
    }

    // Each nullable Boolean, Int and Double is written as a flag int (1 for present, 0 for null),
    // followed by the value only when present; Booleans are written as 1 or 0. Strings are written
    // directly, because writeString accepts null.
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        if (active != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (active == true) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        if (activeAndroid != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (activeAndroid == true) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(currency)

        if (price != null) {
            parcel.writeInt(1)
            parcel.writeDouble(price ?: 0.0)
        } else {
            parcel.writeInt(0)
        }

        if (discount_enabled != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (discount_enabled == true) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        if (discounted_price != null) {
            parcel.writeInt(1)
            parcel.writeDouble(discounted_price ?: 0.0)
        } else {
            parcel.writeInt(0)
        }

        if (duration != null) {
            parcel.writeInt(1)
            parcel.writeInt(duration ?: 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(duration_type)
        parcel.writeString(subs_duration_type)
        parcel.writeString(iapId)
        parcel.writeString(playProductId)
        parcel.writeString(id)
        parcel.writeString(mode)

        if (enableTrialPack != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (enableTrialPack == true) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        if (trialDuration != null) {
            parcel.writeInt(1)
            parcel.writeInt(trialDuration ?: 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(trialDurationType)

        if (trialCost != null) {
            parcel.writeInt(1)
            parcel.writeDouble(trialCost ?: 0.0)
        } else {
            parcel.writeInt(0)
        }

    }

    // Returns 0 because no file descriptors are written.
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PriceOptions> = object : Parcelable.Creator<PriceOptions> {
            // Arguments are passed by position in constructor order, which matches the write
            // order, so adding a field needs a change in both places. One missing or extra read
            // shifts every later value.
            override fun createFromParcel(parcel: Parcel): PriceOptions {
                // Nullable values are preceded by a presence flag written in writeToParcel
                return PriceOptions(
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readDouble() else null
                )
            }

            // Returns an array of the requested size with every slot null, ready for the framework
            // to fill.
            override fun newArray(size: Int): Array<PriceOptions?> {
                return arrayOfNulls(size)
            }
        }
    }

}
