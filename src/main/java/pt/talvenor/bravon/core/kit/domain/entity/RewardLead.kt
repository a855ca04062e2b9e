/*
 * Bundles coins, points and an optional coupon and passes them between components as a Parcelable,
 * reading fields back in the order they are written.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class RewardLead() : Parcelable {
    var coins: Int? = null
    var points: Int? = null
    var coupon: Coupon? = null

    constructor(parcel: Parcel) : this() {
        // readValue keeps a null count as null on the round trip instead of turning it into 0.
        coins = parcel.readValue(Int::class.java.classLoader) as? Int
        points = parcel.readValue(Int::class.java.classLoader) as? Int
        coupon = parcel.readParcelable(Coupon::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(coins)
        parcel.writeValue(points)
        parcel.writeParcelable(coupon, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RewardLead> {
        override fun createFromParcel(parcel: Parcel): RewardLead {
            return RewardLead(parcel)
        }

        override fun newArray(size: Int): Array<RewardLead?> {
            return arrayOfNulls(size)
        }
    }

}
