/*
 * Holds an organization's id, name and identifier code as nullable strings, made Parcelable so
 * they can be passed between Android components. The three strings are written and read in the
 * same order. readString returns null where null was written, so absent values survive the round
 * trip.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class OrganizationIdentifier() : Parcelable {

    var id: String? = null
    var name: String? = null
    var identifierCode: String? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        identifierCode = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(identifierCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrganizationIdentifier> {
        override fun createFromParcel(parcel: Parcel): OrganizationIdentifier {
            return OrganizationIdentifier(parcel)
        }

        override fun newArray(size: Int): Array<OrganizationIdentifier?> {
            return arrayOfNulls(size)
        }
    }
}
