/*
 * Holds an id and a channel as nullable strings and makes them Parcelable, so they can be put into
 * Intents and Bundles.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class YoutubeVideo() : Parcelable {

    var id: String? = null
    var channel: String? = null

    /**
     * Reads in the same order writeToParcel writes, id then channel; changing one order without
     * the other swaps the two values.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        channel = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(channel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<YoutubeVideo> {
        override fun createFromParcel(parcel: Parcel): YoutubeVideo {
            return YoutubeVideo(parcel)
        }

        override fun newArray(size: Int): Array<YoutubeVideo?> {
            return arrayOfNulls(size)
        }
    }

}
