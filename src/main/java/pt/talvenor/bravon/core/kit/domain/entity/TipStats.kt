/*
 * Holds a tip total, an available amount and per-period lists of tip entries, and moves them
 * through an Android Parcel. Both classes write their fields in a fixed order and read them back
 * in the same order. The outer list writes and reads delegate each element to TipStatsItem's own
 * writeToParcel and CREATOR.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

class TipStats() : Parcelable {

    var total: Int? = null
    var available: Int? = null

    var today: List<TipStatsItem>? = null
    var week: List<TipStatsItem>? = null
    var month: List<TipStatsItem>? = null
    var year: List<TipStatsItem>? = null

    constructor(parcel: Parcel) : this() {
        // readValue gives back null when writeValue stored null, and the safe cast keeps that null
        // instead of throwing.
        total = parcel.readValue(Int::class.java.classLoader) as? Int
        available = parcel.readValue(Int::class.java.classLoader) as? Int
        // createTypedArrayList returns null when writeTypedList was given a null list, so an unset
        // period stays null rather than becoming empty.
        today = parcel.createTypedArrayList(TipStatsItem.CREATOR)
        week = parcel.createTypedArrayList(TipStatsItem.CREATOR)
        month = parcel.createTypedArrayList(TipStatsItem.CREATOR)
        year = parcel.createTypedArrayList(TipStatsItem.CREATOR)
    }

    /**
     * Must stay in the same field order as the Parcel constructor; reordering either side shifts
     * every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(total)
        parcel.writeValue(available)
        parcel.writeTypedList(today)
        parcel.writeTypedList(week)
        parcel.writeTypedList(month)
        parcel.writeTypedList(year)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the framework can find it as the static Creator field when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<TipStats> {
        override fun createFromParcel(parcel: Parcel): TipStats {
            return TipStats(parcel)
        }

        override fun newArray(size: Int): Array<TipStats?> {
            return arrayOfNulls(size)
        }
    }

    open class TipStatsItem() : Parcelable {

        var hour: Int? = null
        var dayOfWeek: Int? = null
        var day: Int? = null
        var month: Int? = null
        var year: Int? = null
        var tipsValue: Int? = null

        constructor(parcel: Parcel) : this() {
            hour = parcel.readValue(Int::class.java.classLoader) as? Int
            dayOfWeek = parcel.readValue(Int::class.java.classLoader) as? Int
            day = parcel.readValue(Int::class.java.classLoader) as? Int
            month = parcel.readValue(Int::class.java.classLoader) as? Int
            year = parcel.readValue(Int::class.java.classLoader) as? Int
            tipsValue = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        /**
         * Starts from the current instant and overwrites only year, month and day, so hour,
         * minute, second and millisecond come from now; the hour field is not used. Calendar
         * months are zero-based (0 is January), and a null day becomes 0, which a lenient Calendar
         * rolls back to the last day of the previous month.
         */
        fun getDateTime(): Long{

            var calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, year ?: 0)
            calendar.set(Calendar.MONTH, month ?: 0)
            calendar.set(Calendar.DAY_OF_MONTH, day ?: 0)

            return  calendar.timeInMillis

        }

        /**
         * Same order as the Parcel constructor: hour, dayOfWeek, day, month, year, tipsValue.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(hour)
            parcel.writeValue(dayOfWeek)
            parcel.writeValue(day)
            parcel.writeValue(month)
            parcel.writeValue(year)
            parcel.writeValue(tipsValue)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<TipStatsItem> {
            override fun createFromParcel(parcel: Parcel): TipStatsItem {
                return TipStatsItem(parcel)
            }

            override fun newArray(size: Int): Array<TipStatsItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
