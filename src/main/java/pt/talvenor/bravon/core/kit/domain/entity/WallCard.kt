/*
 * Groups wall events into a card keyed by type and calendar day, and passes it between Android
 * components as a Parcelable. A card is either built from one WallEvent, which sets its type, date
 * parts and a one-item list, or restored from a parcel in writeToParcel's field order.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

class WallCard() : Parcelable {

    var type : String? = null
    var day : Int? = null
    var month : Int? = null
    var year : Int? = null
    var totalEvents : Int? = null
    var events : ArrayList<WallEvent>? = null

    constructor(event: WallEvent) : this() {
        this.type = event.type
        val calendar = Calendar.getInstance()
        // A date is read as epoch milliseconds in the device's default time zone, and a null date
        // becomes 0. Calendar.MONTH counts from zero, so an event in March stores month 2.
        calendar.timeInMillis = (event.date?:0).toLong()
        day = calendar.get(Calendar.DAY_OF_MONTH)
        month = calendar.get(Calendar.MONTH)
        year = calendar.get(Calendar.YEAR)
        totalEvents = 1
        events = arrayListOf(event)
    }

    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
        day = parcel.readValue(Int::class.java.classLoader) as? Int
        month = parcel.readValue(Int::class.java.classLoader) as? Int
        year = parcel.readValue(Int::class.java.classLoader) as? Int
        totalEvents = parcel.readValue(Int::class.java.classLoader) as? Int
        // Uses WallEvent's creator and returns null when writeTypedList was given a null list.
        events = parcel.createTypedArrayList(WallEvent)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeValue(day)
        parcel.writeValue(month)
        parcel.writeValue(year)
        parcel.writeValue(totalEvents)
        parcel.writeTypedList(events)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WallCard> {
        override fun createFromParcel(parcel: Parcel): WallCard {
            return WallCard(parcel)
        }

        override fun newArray(size: Int): Array<WallCard?> {
            return arrayOfNulls(size)
        }
    }
}
