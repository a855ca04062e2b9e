/*
 * Extends GameStats with two trophy lists and parcels the inherited statistics together with them.
 * The parcel constructor and writeToParcel spell out the parent's fields themselves. Any field
 * added to GameStats must also be added here, at the same position on both sides. isEmptyOrNull
 * tells callers whether the month and trophy lists hold anything.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class UserStats : GameStats {

    var trophies: ArrayList<Trophy>? = null
    var skillsTrophies: ArrayList<Trophy>? = null

    constructor() : super()

    /**
     * The first five reads restore fields inherited from GameStats. The order must match
     * writeToParcel, with the parent fields first.
     */
    constructor(parcel: Parcel) : this() {
        month = parcel.createTypedArrayList(GameStats.GameStatsItem.CREATOR)
        meMonth = parcel.createTypedArrayList(GameStats.GameStatsItem.CREATOR)
        week = parcel.createTypedArrayList(GameStats.GameStatsItem.CREATOR)
        bestDay = parcel.readParcelable(GameStats.GameStatsItem::class.java.classLoader)
        bestDayTeam = parcel.readParcelable(GameStats.GameStatsItem::class.java.classLoader)
        trophies = parcel.createTypedArrayList(Trophy.CREATOR)
        skillsTrophies = parcel.createTypedArrayList(Trophy.CREATOR)
    }

    /**
     * writeTypedList writes a null list as a marker that createTypedArrayList turns back into
     * null. Absent lists therefore stay null rather than becoming empty.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(month)
        parcel.writeTypedList(meMonth)
        parcel.writeTypedList(week)
        parcel.writeParcelable(bestDay, flags)
        parcel.writeParcelable(bestDayTeam, flags)
        parcel.writeTypedList(trophies)
        parcel.writeTypedList(skillsTrophies)
    }

    /**
     * Returns true only when month, meMonth, trophies and skillsTrophies are each null or empty.
     * week, bestDay and bestDayTeam are not checked, so a user with only weekly data counts as
     * empty.
     */
    fun isEmptyOrNull(): Boolean {
        val monthCount = month?.size ?: 0
        val meMonthCount = meMonth?.size ?: 0
        val trophiesCount = trophies?.size ?: 0
        val skillsTrophiesCount = skillsTrophies?.size ?: 0
        return monthCount == 0 && meMonthCount == 0 && trophiesCount == 0 && skillsTrophiesCount == 0
    }

    companion object CREATOR : Parcelable.Creator<UserStats> {
        override fun createFromParcel(parcel: Parcel): UserStats {
            return UserStats(parcel)
        }

        override fun newArray(size: Int): Array<UserStats?> {
            return arrayOfNulls(size)
        }
    }


}
