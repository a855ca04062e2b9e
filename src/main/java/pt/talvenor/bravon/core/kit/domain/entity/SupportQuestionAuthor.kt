/*
 * Holds one question author's id, name, email and phone as nullable strings and parcels them in
 * that fixed order, which the Parcel constructor must read back in the same sequence.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class SupportQuestionAuthor : Parcelable {

    var _id : String? = null
    var name : String? = null
    var email : String? = null
    var phone : String? = null

    constructor()

    /**
     * readString gives null for a field that was written as null, so an unset contact detail comes
     * back unchanged.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        name = parcel.readString()
        email = parcel.readString()
        phone = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(phone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SupportQuestionAuthor> {
        override fun createFromParcel(parcel: Parcel): SupportQuestionAuthor {
            return SupportQuestionAuthor(parcel)
        }

        override fun newArray(size: Int): Array<SupportQuestionAuthor?> {
            return arrayOfNulls(size)
        }
    }

}
