/*
 * Carries coin statistics: a total plus four lists of buckets for today, week, month and year.
 * Each bucket is a CoinStatsItem holding date parts and a coin count. Both classes are Parcelables
 * whose Parcel constructors read fields in the order writeToParcel writes them, and nulls survive
 * through writeValue and writeTypedList. CoinStatsItem compares buckets by calendar date only and
 * can turn its date parts into epoch milliseconds.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

class CoinStats() : Parcelable {

    var total: Int? = null

    var today: List<CoinStatsItem>? = null

    var week: List<CoinStatsItem>? = null

    var month: List<CoinStatsItem>? = null

    var year: List<CoinStatsItem>? = null

    constructor(parcel: Parcel) : this() {
        total = parcel.readValue(Int::class.java.classLoader) as? Int
        today = parcel.createTypedArrayList(CoinStatsItem)
        week = parcel.createTypedArrayList(CoinStatsItem)
        month = parcel.createTypedArrayList(CoinStatsItem)
        year = parcel.createTypedArrayList(CoinStatsItem)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(total)
        parcel.writeTypedList(today)
        parcel.writeTypedList(week)
        parcel.writeTypedList(month)
        parcel.writeTypedList(year)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CoinStats> {
        override fun createFromParcel(parcel: Parcel): CoinStats {
            return CoinStats(parcel)
        }

        override fun newArray(size: Int): Array<CoinStats?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The class is open and equals uses an is check, so an instance of a subclass can equal a
     * plain item that has the same date.
     */
    open class CoinStatsItem() : Parcelable {

        var hour: Int? = null

        var dayOfWeek: Int? = null

        var day: Int? = null

        var month: Int? = null

        var year: Int? = null

        var coins: Int? = null

        constructor(parcel: Parcel) : this() {
            hour = parcel.readValue(Int::class.java.classLoader) as? Int
            dayOfWeek = parcel.readValue(Int::class.java.classLoader) as? Int
            day = parcel.readValue(Int::class.java.classLoader) as? Int
            month = parcel.readValue(Int::class.java.classLoader) as? Int
            year = parcel.readValue(Int::class.java.classLoader) as? Int
            coins = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        /**
         * Starts from the current instant, so the hour field is not used and the time of day comes
         * from now. month is taken as a Calendar month, where 0 is January. A null part becomes 0,
         * and the default lenient Calendar rolls day 0 back to the last day of the previous month.
         */
        fun getDateTime(): Long {
            val calendar: Calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, year ?: 0)
            calendar.set(Calendar.MONTH, month ?: 0)
            calendar.set(Calendar.DAY_OF_MONTH, day ?: 0)
            return calendar.timeInMillis
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(hour)
            parcel.writeValue(dayOfWeek)
            parcel.writeValue(day)
            parcel.writeValue(month)
            parcel.writeValue(year)
            parcel.writeValue(coins)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * hour, dayOfWeek and coins are ignored, so two hourly buckets on the same day are equal
         * and a set keeps only one of them.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is CoinStatsItem) return false

            return day == other.day && month == other.month && year == other.year
        }

        /**
         * Uses the same three fields as equals. For day 5, month 2 and year 10 it gives
         * (5*31+2)*31+10 = 4877.
         */
        override fun hashCode(): Int {
            var result = day ?: 0
            result = 31 * result + (month ?: 0)
            result = 31 * result + (year ?: 0)
            return result
        }

        companion object CREATOR : Parcelable.Creator<CoinStatsItem> {
            override fun createFromParcel(parcel: Parcel): CoinStatsItem {
                return CoinStatsItem(parcel)
            }

            override fun newArray(size: Int): Array<CoinStatsItem?> {
                return arrayOfNulls(size)
            }
        }

    }

}
