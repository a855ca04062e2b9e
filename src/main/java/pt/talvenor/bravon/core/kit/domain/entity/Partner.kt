/*
 * Describes a partner by id, name, info text and an image, and makes it Parcelable so it can be
 * passed between Android components. The Parcel constructor reads the three strings and the image
 * in exactly the order writeToParcel writes them, so the two must always change together.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class Partner() : Parcelable {
    var id: String? = null
    var name: String? = null
    var info: String? = null
    var image: ImageServer? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        info = parcel.readString()
        image = parcel.readParcelable(ImageServer::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(info)
        parcel.writeParcelable(image, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Partner> {
        override fun createFromParcel(parcel: Parcel): Partner {
            return Partner(parcel)
        }

        override fun newArray(size: Int): Array<Partner?> {
            return arrayOfNulls(size)
        }
    }
}
