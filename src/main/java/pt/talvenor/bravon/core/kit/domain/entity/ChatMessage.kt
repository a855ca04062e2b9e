/*
 * Holds one chat message as a mutable Parcelable whose payload fields (text, image, trophy,
 * rating, users, file, video) are all nullable, so any mix of them can be set. Identity rests on
 * _id alone, because equals and hashCode ignore every other field. The Parcel constructor and
 * writeToParcel move the same fourteen fields in the same order, and CREATOR hands that
 * constructor to Android's unparceling. TYPE maps each of its constants to a lowercase string.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class ChatMessage() : Parcelable {

    var _id: String? = null

    var group: String? = null

    var type: String? = null

    var sender: User? = null

    var text: String? = null

    var image: ImageServer? = null

    var date: Long? = null

    var read: Boolean? = null

    var deleted: Boolean? = null

    var trophy: Trophy? = null

    var rating: Rating? = null

    var users: ArrayList<User>? = null

    var file: FileServer? = null

    var video: Video? = null

    constructor(_id: String) : this() {
        this._id = _id
    }

    /**
     * Two messages that both have a null _id are equal, and hashCode gives 0 for each of them,
     * which keeps the two methods consistent.
     */
    override fun equals(other: Any?): Boolean {
        return other is ChatMessage && _id == other._id
    }

    override fun hashCode(): Int {
        return _id?.hashCode() ?: 0
    }

    /**
     * Reads must follow writeToParcel's order exactly. A new field has to go at the same position
     * in both methods, or every later field is read from the wrong bytes.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        group = parcel.readString()
        type = parcel.readString()
        sender = parcel.readParcelable(User::class.java.classLoader)
        text = parcel.readString()
        image = parcel.readParcelable(ImageServer::class.java.classLoader)
        // date, read and deleted go through readValue and writeValue because these keep null apart
        // from a real value. The as? cast turns anything that is not a Long into null.
        date = parcel.readValue(Long::class.java.classLoader) as? Long
        read = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        deleted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        trophy = parcel.readParcelable(Trophy::class.java.classLoader)
        rating = parcel.readParcelable(Rating::class.java.classLoader)
        // writeTypedList writes a marker for a null list, and createTypedArrayList returns null on
        // that marker, so a null users list stays null.
        users = parcel.createTypedArrayList(User)
        file = parcel.readParcelable(FileServer::class.java.classLoader)
        video = parcel.readParcelable(Video::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(group)
        parcel.writeString(type)
        parcel.writeParcelable(sender, flags)
        parcel.writeString(text)
        parcel.writeParcelable(image, flags)
        parcel.writeValue(date)
        parcel.writeValue(read)
        parcel.writeValue(deleted)
        parcel.writeParcelable(trophy, flags)
        parcel.writeParcelable(rating, flags)
        parcel.writeTypedList(users)
        parcel.writeParcelable(file, flags)
        parcel.writeParcelable(video, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatMessage> {
        override fun createFromParcel(parcel: Parcel): ChatMessage {
            return ChatMessage(parcel)
        }

        override fun newArray(size: Int): Array<ChatMessage?> {
            return arrayOfNulls(size)
        }
    }

    enum class TYPE(val type: String) {
        MESSAGE("message"),
        IMAGE("image"),
        VIDEO("video"),
        TROPHY("trophy"),
        RATING("rating"),
        USERS("users"),
        FILE("file"),
        JOINED("joined"),
        LEFT("left");
    }

}
