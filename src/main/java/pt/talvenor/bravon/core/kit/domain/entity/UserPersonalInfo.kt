/*
 * Holds a user's NIF string plus an identity card and an IBAN object, and moves them across
 * Android Parcels. The parcel constructor reads exactly what writeToParcel writes, in the same
 * order. Adding a field therefore means adding it at the same position on both sides. A null card
 * or IBAN written by writeParcelable comes back as null.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class UserPersonalInfo :Parcelable {

    var NIF: String? = null
    var card: UserIdentityCard? = null
    var IBAN: UserIBAN? = null

    constructor()

    constructor(parcel: Parcel) : this() {
        NIF = parcel.readString()
        card = parcel.readParcelable(UserIdentityCard::class.java.classLoader)
        IBAN = parcel.readParcelable(UserIBAN::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(NIF)
        parcel.writeParcelable(card, flags)
        parcel.writeParcelable(IBAN, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserPersonalInfo> {
        override fun createFromParcel(parcel: Parcel): UserPersonalInfo {
            return UserPersonalInfo(parcel)
        }

        override fun newArray(size: Int): Array<UserPersonalInfo?> {
            return arrayOfNulls(size)
        }
    }
}
