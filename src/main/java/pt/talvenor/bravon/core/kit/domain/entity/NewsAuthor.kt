/*
 * Holds a news author's id, name, email and phone as nullable strings and makes them Parcelable.
 * writeToParcel and the Parcel constructor, called by CREATOR, move the four strings in the same
 * order, so adding or reordering a field means changing both.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class NewsAuthor() : Parcelable {

    var _id: String? = null
    var name: String? = null
    var email: String? = null
    var phone: String? = null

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

    companion object CREATOR : Parcelable.Creator<NewsAuthor> {
        override fun createFromParcel(parcel: Parcel): NewsAuthor {
            return NewsAuthor(parcel)
        }

        override fun newArray(size: Int): Array<NewsAuthor?> {
            return arrayOfNulls(size)
        }
    }
}
