/*
 * Holds a video's url, thumbnail and a nullable converted flag, and parcels them in a fixed order
 * that the constructor must mirror.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class Video: Parcelable {

    var url: String? = null
    var thumb: String? = null
    var converted: Boolean? = null

    constructor()

    constructor(parcel: Parcel) : this() {
        url = parcel.readString()
        thumb = parcel.readString()
        // readValue with a safe cast keeps all three states: null, true and false. A plain boolean
        // read would have no way to return null.
        converted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(thumb)
        parcel.writeValue(converted)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Video> {
        override fun createFromParcel(parcel: Parcel): Video {
            return Video(parcel)
        }

        override fun newArray(size: Int): Array<Video?> {
            return arrayOfNulls(size)
        }
    }
}
