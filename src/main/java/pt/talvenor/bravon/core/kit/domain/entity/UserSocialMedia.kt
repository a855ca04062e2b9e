/*
 * Keeps four optional social profile strings and passes them through Android Parcels. readString
 * and writeString both carry nulls. The constructor reads the four strings in the same order
 * writeToParcel writes them, so reordering one side alone would silently swap values, for example
 * putting the facebook string into instagram.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class UserSocialMedia : Parcelable {

    var facebook: String? = null
    var instagram: String? = null
    var twitter: String? = null
    var linkedIn: String? = null

    constructor()

    constructor(parcel: Parcel):this() {
        facebook = parcel.readString()
        instagram = parcel.readString()
        twitter = parcel.readString()
        linkedIn = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(facebook)
        parcel.writeString(instagram)
        parcel.writeString(twitter)
        parcel.writeString(linkedIn)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserSocialMedia> {
        override fun createFromParcel(parcel: Parcel): UserSocialMedia {
            return UserSocialMedia(parcel)
        }

        override fun newArray(size: Int): Array<UserSocialMedia?> {
            return arrayOfNulls(size)
        }
    }
}
