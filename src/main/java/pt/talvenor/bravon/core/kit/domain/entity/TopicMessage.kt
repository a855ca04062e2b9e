/*
 * Carries one topic message as five nullable strings (id, type, text, banner, link) and parcels
 * them in a fixed order.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class TopicMessage() : Parcelable {

    var _id: String? = null
    var type: String? = null
    var message: String? = null
    var banner: String? = null
    var link: String? = null

    /**
     * readString returns null where writeString stored null, so unset fields survive the round
     * trip as null; the order must match writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        type = parcel.readString()
        message = parcel.readString()
        banner = parcel.readString()
        link = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(type)
        parcel.writeString(message)
        parcel.writeString(banner)
        parcel.writeString(link)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TopicMessage> {
        override fun createFromParcel(parcel: Parcel): TopicMessage {
            return TopicMessage(parcel)
        }

        override fun newArray(size: Int): Array<TopicMessage?> {
            return arrayOfNulls(size)
        }
    }
}
