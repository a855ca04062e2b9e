/*
 * Carries one support question with its answer text, image, links and authors, and parcels them so
 * it can be passed between Android components. The nested lists are written with each element's
 * own writeToParcel and rebuilt through the element companions, so any change to the parcel layout
 * of SupportQuestionLink or SupportQuestionAuthor also changes this one. Reads in the Parcel
 * constructor must mirror the order in writeToParcel.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class SupportQuestion : Parcelable {

    var _id : String? = null
    var type : String? = null
    var category : String? = null
    var question : String? = null
    var answerInfo : String? = null
    var position : Int? = null
    var image : ImageServer? = null
    /**
     * Starts as an empty list, but a null list is parceled as a -1 length and reads back as null,
     * so callers must still handle null.
     */
    var links : ArrayList<SupportQuestionLink>? = ArrayList()
    var authors : ArrayList<SupportQuestionAuthor>? = ArrayList()
    var clickCount : Int? = null
    var viewsCount : Int? = null
    var isRead : Boolean? = null

    constructor()

    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        type = parcel.readString()
        category = parcel.readString()
        question = parcel.readString()
        answerInfo = parcel.readString()
        position = parcel.readValue(Int::class.java.classLoader) as? Int
        image = parcel.readParcelable(ImageServer::class.java.classLoader)
        // Passing the companion works because it is the element type's Parcelable.Creator.
        links = parcel.createTypedArrayList(SupportQuestionLink)
        authors = parcel.createTypedArrayList(SupportQuestionAuthor)
        clickCount = parcel.readValue(Int::class.java.classLoader) as? Int
        viewsCount = parcel.readValue(Int::class.java.classLoader) as? Int
        isRead = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(type)
        parcel.writeString(category)
        parcel.writeString(question)
        parcel.writeString(answerInfo)
        parcel.writeValue(position)
        parcel.writeParcelable(image, flags)
        parcel.writeTypedList(links)
        parcel.writeTypedList(authors)
        parcel.writeValue(clickCount)
        parcel.writeValue(viewsCount)
        parcel.writeValue(isRead)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android looks
     * up.
     */
    companion object CREATOR : Parcelable.Creator<SupportQuestion> {
        override fun createFromParcel(parcel: Parcel): SupportQuestion {
            return SupportQuestion(parcel)
        }

        override fun newArray(size: Int): Array<SupportQuestion?> {
            return arrayOfNulls(size)
        }
    }

}
