/*
 * Holds per-day point lists (month, meMonth and week) plus two single best-day entries, and
 * derives totals and date ranges from them. Each GameStatsItem is one day keyed by day, month and
 * year, and its getDateTime turns that key into epoch milliseconds. The range helpers read those
 * milliseconds from the first and last list elements, so they rely on the lists arriving in
 * chronological order. Both classes are Parcelable, with each reader mirroring its writer's field
 * order.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

/**
 * DESCRIÇÃO: Classe GameStats
 */
open class GameStats() : Parcelable{

    /*
     * ATTRIBUTES
     ***********************************************************************/
    var month: List<GameStatsItem>? = null
    var meMonth: List<GameStatsItem>? = null
    var week: List<GameStatsItem>? = null

    var bestDay: GameStatsItem? = null
    var bestDayTeam: GameStatsItem? = null

    /*
     * CONSTRUCTOR
     ***********************************************************************/
    constructor(parcel: Parcel) : this() {
        // createTypedArrayList pairs with writeTypedList: a null list written there is read back
        // as null, not as an empty list.
        month = parcel.createTypedArrayList(GameStatsItem)
        meMonth = parcel.createTypedArrayList(GameStatsItem)
        week = parcel.createTypedArrayList(GameStatsItem)
        bestDay = parcel.readParcelable(GameStatsItem::class.java.classLoader)
        bestDayTeam = parcel.readParcelable(GameStatsItem::class.java.classLoader)
    }

    /*
     * PARCELABLE
     ***********************************************************************/
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(month)
        parcel.writeTypedList(meMonth)
        parcel.writeTypedList(week)
        parcel.writeParcelable(bestDay, flags)
        parcel.writeParcelable(bestDayTeam, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * week and the best-day entries are ignored here; the result is true only when month and
     * meMonth are both null or empty.
     */
    fun isEmpty() = month?.size ?: 0 == 0 && meMonth?.size ?: 0 == 0

    fun getMonthTotalDays() = month?.size ?: 0

    /**
     * Entries with null points count as 0, and a null month list gives 0.
     */
    fun getMonthTotalPoints() = month?.sumOf { it.points ?: 0 } ?: 0

    /**
     * The start comes from the first element, not the earliest date; a null or empty list yields
     * 0L.
     */
    fun getMonthStartDateTime() = if (month?.size ?: 0 > 0) month!![0].getDateTime() else 0L

    /**
     * With 30 entries, the end reads index 29; a null or empty list yields 0L.
     */
    fun getMonthEndDateTime() = if (month?.size ?: 0 > 0) month!![(month?.size ?: 1) - 1].getDateTime() else 0L

    /**
     * Same approach as the month range, applied to week.
     */
    fun getWeekStartDateTime() = if (week?.size ?: 0 > 0) week!![0].getDateTime() else 0L

    fun getWeekEndDateTime() = if (week?.size ?: 0 > 0) week!![(week?.size ?: 1) - 1].getDateTime() else 0L

    fun getWeekTotalPoints() = week?.sumOf { it.points ?: 0 } ?: 0

    /*
     * GameStats.Item
     */
    open class GameStatsItem() : Parcelable {

        var dayOfWeek: Int? = null
        var day: Int? = null
        var month: Int? = null
        var year: Int? = null
        var points: Int? = null
        var scores: Int? = null

        constructor(parcel: Parcel) : this() {
            dayOfWeek = parcel.readValue(Int::class.java.classLoader) as? Int
            day = parcel.readValue(Int::class.java.classLoader) as? Int
            month = parcel.readValue(Int::class.java.classLoader) as? Int
            year = parcel.readValue(Int::class.java.classLoader) as? Int
            points = parcel.readValue(Int::class.java.classLoader) as? Int
            scores = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(dayOfWeek)
            parcel.writeValue(day)
            parcel.writeValue(month)
            parcel.writeValue(year)
            parcel.writeValue(points)
            parcel.writeValue(scores)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Equality uses only the date. Two entries for the same day with different points, scores
         * or dayOfWeek are equal, so sets or distinct() keep just one of them.
         */
        override fun equals(other: Any?): Boolean {
            return other is GameStatsItem && other.day == this.day
                        && other.month == this.month
                        && other.year == this.year
        }

        /**
         * The hash uses the same three fields as equals, with null treated as 0; for example, day
         * 1, month 2, year 3 gives (1*31+2)*31+3 = 1026.
         */
        override fun hashCode(): Int {
            var result = day ?: 0
            result = 31 * result + (month ?: 0)
            result = 31 * result + (year ?: 0)
            return result
        }

        /**
         * Month is 0 based so I decrement it to match month int
         */
        fun getDateTime(): Long {
            // A null month becomes -1, which the default lenient Calendar rolls back to December
            // of the previous year.
            val month = (month ?: 0) - 1
            // The Calendar starts at the current instant and only the date fields are overwritten.
            // Hour, minute, second and millisecond therefore keep the current clock values, so two
            // calls for the same date can return different results.
            val c = Calendar.getInstance()
            c.set(Calendar.YEAR, year ?: 0)
            c.set(Calendar.MONTH, month)
            // A null day becomes 0, which a lenient Calendar resolves to the last day of the
            // previous month.
            c.set(Calendar.DAY_OF_MONTH, day ?: 0)
            return c.timeInMillis
        }

        /**
         * This nested Creator is the one that createTypedArrayList and readParcelable use in the
         * outer GameStats constructor.
         */
        companion object CREATOR : Parcelable.Creator<GameStatsItem> {
            override fun createFromParcel(parcel: Parcel): GameStatsItem {
                return GameStatsItem(parcel)
            }

            override fun newArray(size: Int): Array<GameStatsItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<GameStats> {
        override fun createFromParcel(parcel: Parcel): GameStats {
            return GameStats(parcel)
        }

        override fun newArray(size: Int): Array<GameStats?> {
            return arrayOfNulls(size)
        }
    }

}
