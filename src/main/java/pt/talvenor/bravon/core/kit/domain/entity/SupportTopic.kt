/*
 * Combines the fields of a support question with a name and a lastUpdate value, and parcels them
 * so the object can pass between Android components. Unlike the other support entities, its
 * Creator is a @JvmField property inside an unnamed companion, which still exposes it as the
 * static CREATOR field. The Parcel constructor reads fields in the same order writeToParcel writes
 * them, with lastUpdate last.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class SupportTopic : Parcelable {

    var _id             : String? = null
    var type            : String? = null
    var category        : String? = null
    var name            : String? = null
    var question        : String? = null
    var answerInfo      : String? = null
    var position        : Int? = null
    var image           : ImageServer? = null
    /**
     * A null list is parceled as a -1 length and comes back null, while an empty list comes back
     * empty.
     */
    var links           : ArrayList<SupportQuestionLink>? = ArrayList()
    var authors         : ArrayList<SupportQuestionAuthor>? = ArrayList()
    var clickCount      : Int? = null
    var viewsCount      : Int? = null
    var isRead          : Boolean? = null
    var lastUpdate      : Long? = null

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SupportTopic> {
            override fun createFromParcel(parcel: Parcel): SupportTopic {
                return SupportTopic(parcel)
            }

            override fun newArray(size: Int): Array<SupportTopic?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor()

    constructor(parcel: Parcel) : this() {
        _id             = parcel.readString()
        type            = parcel.readString()
        category        = parcel.readString()
        name            = parcel.readString()
        question        = parcel.readString()
        answerInfo      = parcel.readString()
        position        = parcel.readValue(Int::class.java.classLoader) as? Int
        image           = parcel.readParcelable(ImageServer::class.java.classLoader)
        links           = parcel.createTypedArrayList(SupportQuestionLink)
        authors         = parcel.createTypedArrayList(SupportQuestionAuthor)
        clickCount      = parcel.readValue(Int::class.java.classLoader) as? Int
        viewsCount      = parcel.readValue(Int::class.java.classLoader) as? Int
        isRead          = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        // This field is last on both sides, so a field inserted anywhere else must go at the same
        // position in writeToParcel.
        lastUpdate      = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(type)
        parcel.writeString(category)
        parcel.writeString(name)
        parcel.writeString(question)
        parcel.writeString(answerInfo)
        parcel.writeValue(position)
        parcel.writeParcelable(image, flags)
        parcel.writeTypedList(links)
        parcel.writeTypedList(authors)
        parcel.writeValue(clickCount)
        parcel.writeValue(viewsCount)
        parcel.writeValue(isRead)
        parcel.writeValue(lastUpdate)
    }

    override fun describeContents(): Int {
        return 0
    }

}
