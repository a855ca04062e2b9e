/*
 * Carries an IBAN and a SWIFT code as nullable strings and passes them through a Parcel, reading
 * them back in the same order they are written.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class UserIBAN() : Parcelable {

    var IBAN: String? = null
    var SWIFT: String? = null

    /**
     * IBAN is read first and SWIFT second, matching writeToParcel; changing the order on only one
     * side would swap the two values.
     */
    constructor(parcel: Parcel) : this() {
        IBAN = parcel.readString()
        SWIFT = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(IBAN)
        parcel.writeString(SWIFT)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserIBAN> {
        override fun createFromParcel(parcel: Parcel): UserIBAN {
            return UserIBAN(parcel)
        }

        override fun newArray(size: Int): Array<UserIBAN?> {
            return arrayOfNulls(size)
        }
    }
}
