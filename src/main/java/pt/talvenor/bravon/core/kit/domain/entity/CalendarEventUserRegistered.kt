/*
 * Pairs a user with a date for one registration on a calendar event. It is carried inside
 * CalendarEvent's registeredUsers list through a Parcel, so the write and read order must match.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class CalendarEventUserRegistered() : Parcelable {

    var user: User? = null
    var date: Long? = null

    constructor(parcel: Parcel) : this() {
        user = parcel.readParcelable(User::class.java.classLoader)
        // readValue with as? Long returns a null date as null.
        date = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(user, flags)
        parcel.writeValue(date)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<CalendarEventUserRegistered> {
        override fun createFromParcel(parcel: Parcel): CalendarEventUserRegistered {
            return CalendarEventUserRegistered(parcel)
        }

        override fun newArray(size: Int): Array<CalendarEventUserRegistered?> {
            return arrayOfNulls(size)
        }
    }

}
