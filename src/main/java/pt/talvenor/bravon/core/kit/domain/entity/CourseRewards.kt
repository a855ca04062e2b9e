/*
 * Packs the rewards for a finished course into a Parcel and rebuilds them from it. The outer class
 * writes its four nested objects with writeParcelable and reads them back in the same order:
 * trophies, coins, coupon, voucher. Reordering only one side would hand each field another's
 * bytes. Trophies, nested here, follows the same pattern for its two nullable numbers and its
 * flag.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * What finishing a course gives: trophies, coins, a coupon and a voucher.
 */
class CourseRewards() : Parcelable {
    var trophies: Trophies? = null
    var coins: GameRewardCoins? = null
    var coupon: Coupon? = null
    var voucher: Voucher? = null

    constructor(parcel: Parcel) : this() {
        // Each read passes the field type's own class loader so the nested Parcelable class can be
        // found. A field written as null reads back as null.
        trophies = parcel.readParcelable(Trophies::class.java.classLoader)
        coins = parcel.readParcelable(GameRewardCoins::class.java.classLoader)
        coupon = parcel.readParcelable(Coupon::class.java.classLoader)
        voucher = parcel.readParcelable(Voucher::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(trophies, flags)
        parcel.writeParcelable(coins, flags)
        parcel.writeParcelable(coupon, flags)
        parcel.writeParcelable(voucher, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseRewards> {
        override fun createFromParcel(parcel: Parcel): CourseRewards {
            return CourseRewards(parcel)
        }

        override fun newArray(size: Int): Array<CourseRewards?> {
            return arrayOfNulls(size)
        }
    }

    class Trophies() : Parcelable {
        var scores: Int? = null
        var points: Int? = null
        var winner: Boolean? = null

        constructor(parcel: Parcel) : this() {
            // readValue returns the boxed value or null. The as? cast turns anything that is not
            // an Int into null rather than throwing.
            scores = parcel.readValue(Int::class.java.classLoader) as? Int
            points = parcel.readValue(Int::class.java.classLoader) as? Int
            winner = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(scores)
            parcel.writeValue(points)
            parcel.writeValue(winner)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Trophies> {
            override fun createFromParcel(parcel: Parcel): Trophies {
                return Trophies(parcel)
            }

            override fun newArray(size: Int): Array<Trophies?> {
                return arrayOfNulls(size)
            }
        }
    }
}
