/*
 * Describes a team with its name, its manager and a member count, and passes it between components
 * through a Parcel. The constructor and writeToParcel must keep the same field order.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class Team() : Parcelable {
    var _id: String? = null
    var name: String? = null
    var manager: User? = null
    var teamUsers: Int? = null

    constructor(_id: String) : this() {
        // Builds a reference holding only the id and leaves the other fields null.
        this._id = _id
    }

    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        name = parcel.readString()
        manager = parcel.readParcelable(User::class.java.classLoader)
        // The member count uses readValue and writeValue, so a null count round-trips as null.
        teamUsers = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(name)
        parcel.writeParcelable(manager, flags)
        parcel.writeValue(teamUsers)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Team> {
        override fun createFromParcel(parcel: Parcel): Team {
            return Team(parcel)
        }

        override fun newArray(size: Int): Array<Team?> {
            return arrayOfNulls(size)
        }
    }
}
