/*
 * Carries one support category and flattens it into an Android Parcel so it can pass between
 * components. The Parcel constructor and writeToParcel must keep the same field order, and the
 * CREATOR companion rebuilds instances through that constructor. Every field is nullable and
 * starts as null.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class SupportCategory : Parcelable {

    var _id : String? = null
    var name : String? = null
    var image : ImageServer? = null
    var position : Int? = null
    var lastUpdate : Long? = null
    var clickCount : Int? = null
    var viewsCount : Int? = null
    var badge : Int? = null
    var isRead : Boolean? = null

    constructor()

    /**
     * Reads back in exactly the order writeToParcel writes. Adding or moving a field on only one
     * side shifts every later read onto the wrong data.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        name = parcel.readString()
        image = parcel.readParcelable(ImageServer::class.java.classLoader)
        // When writeValue was given null, readValue returns null, so an unset position stays null.
        // The safe cast also gives null if the stored value is not an Int.
        position = parcel.readValue(Int::class.java.classLoader) as? Int
        lastUpdate = parcel.readValue(Long::class.java.classLoader) as? Long
        clickCount = parcel.readValue(Int::class.java.classLoader) as? Int
        viewsCount = parcel.readValue(Int::class.java.classLoader) as? Int
        badge = parcel.readValue(Int::class.java.classLoader) as? Int
        isRead = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(name)
        parcel.writeParcelable(image, flags)
        parcel.writeValue(position)
        parcel.writeValue(lastUpdate)
        parcel.writeValue(clickCount)
        parcel.writeValue(viewsCount)
        parcel.writeValue(badge)
        parcel.writeValue(isRead)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SupportCategory> {
        override fun createFromParcel(parcel: Parcel): SupportCategory {
            return SupportCategory(parcel)
        }

        override fun newArray(size: Int): Array<SupportCategory?> {
            return arrayOfNulls(size)
        }
    }

}
