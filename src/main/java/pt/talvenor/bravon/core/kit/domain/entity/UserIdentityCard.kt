/*
 * Holds an identity card's id together with its front and back values as strings. All three fields
 * are written to and read from a Parcel in the same fixed order.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class UserIdentityCard() : Parcelable {

    var id: String? = null
    var front: String? = null
    var back: String? = null

    /**
     * The order must stay id, front, back to match writeToParcel, because a Parcel carries no
     * field names.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        front = parcel.readString()
        back = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(front)
        parcel.writeString(back)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserIdentityCard> {
        override fun createFromParcel(parcel: Parcel): UserIdentityCard {
            return UserIdentityCard(parcel)
        }

        override fun newArray(size: Int): Array<UserIdentityCard?> {
            return arrayOfNulls(size)
        }
    }
}
