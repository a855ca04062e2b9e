/*
 * Describes an event's type by id, name and color, and can be passed through a Parcel. The
 * one-argument constructor builds a reference that carries only the id, which CalendarEvent uses
 * when JSON gives just the id.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class CalendarEventType() : Parcelable {

    var _id: String? = null
    var name: String? = null
    var color: String? = null

    constructor(_id: String) : this() {
        this._id = _id
    }

    /**
     * Reads id, name and color in the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        this._id = parcel.readString()
        this.name = parcel.readString()
        this.color = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this._id)
        parcel.writeString(this.name)
        parcel.writeString(this.color)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<CalendarEventType> {
        override fun createFromParcel(parcel: Parcel): CalendarEventType {
            return CalendarEventType(parcel)
        }

        override fun newArray(size: Int): Array<CalendarEventType?> {
            return arrayOfNulls(size)
        }
    }

}
