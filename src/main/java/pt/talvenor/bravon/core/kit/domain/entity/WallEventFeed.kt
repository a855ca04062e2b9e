/*
 * Carries one news feed item's id, title, preview, content, link and image, and lets Android pass
 * it between components as a Parcelable: writeToParcel flattens the fields, and CREATOR rebuilds
 * an instance through the parcel constructor.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class WallEventFeed() : Parcelable {

    //region - Properties

    //region - Object
    var feedItemId: String? = null
    var title: String? = null
    var preview: String? = null
    var content: String? = null
    var url: String? = null
    var image: ImageServer? = null
    //endregion

    //endregion

    //region - Child
    constructor(parcel: Parcel) : this() {
        // Reads must follow the exact order that writeToParcel uses; swapping any two lines on
        // either side shifts every later field.
        feedItemId = parcel.readString()
        title = parcel.readString()
        preview = parcel.readString()
        content = parcel.readString()
        url = parcel.readString()
        image = parcel.readParcelable(ImageServer::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(feedItemId)
        parcel.writeString(title)
        parcel.writeString(preview)
        parcel.writeString(content)
        parcel.writeString(url)
        // A null image is written as null and read back as null by the parcel constructor.
        parcel.writeParcelable(image, flags)
    }

    override fun describeContents(): Int {
        return 0
    }


    //endregion

    //region - Serialization
    companion object CREATOR : Parcelable.Creator<WallEventFeed> {
        override fun createFromParcel(parcel: Parcel): WallEventFeed {
            return WallEventFeed(parcel)
        }

        override fun newArray(size: Int): Array<WallEventFeed?> {
            return arrayOfNulls(size)
        }
    }
    //endregion
}
