/*
 * Groups topic messages with visibility and usefulness flags and parcels them, with each message
 * parcelled by TopicMessage itself. Two nested enums list the message type values and chapter
 * names.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class TopicMessageGroup() : Parcelable {

    var visible: Boolean? = null
    /**
     * Starts empty, but the Parcel constructor replaces it and yields null if a null list was
     * written.
     */
    var topics: ArrayList<TopicMessage>? = ArrayList()
    var isUseful: Boolean? = null

    constructor(parcel: Parcel) : this() {
        // Boolean read through readValue so a null flag stays null; the order must match
        // writeToParcel.
        visible = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        topics = parcel.createTypedArrayList(TopicMessage.CREATOR)
        isUseful = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(visible)
        parcel.writeTypedList(topics)
        parcel.writeValue(isUseful)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TopicMessageGroup> {
        override fun createFromParcel(parcel: Parcel): TopicMessageGroup {
            return TopicMessageGroup(parcel)
        }

        override fun newArray(size: Int): Array<TopicMessageGroup?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * Pairs a numeric id with its string form for each message type.
     */
    enum class TYPE(
        val id: Int,
        val type: String
    ) {

        TEXT(0, "text"), BANNER(1, "banner");

    }

    enum class CHAPTER(
        val chapter: String
    ) {

        WALL("wall"),
        WHOSWHO("whoswho"),
        PERFORM("perform"),
        ACADEMY("academy"),
        WALLET("wallet");
    }
}
