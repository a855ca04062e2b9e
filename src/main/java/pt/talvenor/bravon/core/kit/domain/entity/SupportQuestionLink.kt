/*
 * Pairs a link with its title and parcels both as nullable strings, with link always written and
 * read before title.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class SupportQuestionLink : Parcelable {

    var link : String? = null
    var title : String? = null

    constructor()

    constructor(parcel: Parcel) : this() {
        link = parcel.readString()
        title = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(link)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Passed directly as the Creator argument when SupportQuestion and SupportTopic rebuild their
     * links lists.
     */
    companion object CREATOR : Parcelable.Creator<SupportQuestionLink> {
        override fun createFromParcel(parcel: Parcel): SupportQuestionLink {
            return SupportQuestionLink(parcel)
        }

        override fun newArray(size: Int): Array<SupportQuestionLink?> {
            return arrayOfNulls(size)
        }
    }

}
