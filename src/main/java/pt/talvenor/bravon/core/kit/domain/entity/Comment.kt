/*
 * Represents a comment on an event, and two comments are equal when their _id values match. The
 * Parcel constructor reads the six fields in the order writeToParcel writes them. A Gson
 * deserializer in the companion builds a Comment by reading a JSON object's keys one by one.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class Comment() : Parcelable {

    var _id: String? = null

    var event: String? = null

    var owner: User? = null

    var message: String? = null

    var date: Long? = null

    var deleted: Boolean? = null

    constructor(_id: String) : this() {
        this._id = _id
    }

    /**
     * Only _id counts, so a copy with an edited message or a changed deleted flag still equals the
     * original.
     */
    override fun equals(other: Any?): Boolean {
        return other is Comment && _id == other._id
    }

    override fun hashCode(): Int {
        return _id?.hashCode() ?: 0
    }

    /**
     * The order of reads here must match writeToParcel. date and deleted use readValue so that a
     * null value survives the round trip.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        event = parcel.readString()
        owner = parcel.readParcelable(User::class.java.classLoader)
        message = parcel.readString()
        date = parcel.readValue(Long::class.java.classLoader) as? Long
        deleted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(event)
        parcel.writeParcelable(owner, flags)
        parcel.writeString(message)
        parcel.writeValue(date)
        parcel.writeValue(deleted)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Comment> {
        override fun createFromParcel(parcel: Parcel): Comment {
            return Comment(parcel)
        }

        override fun newArray(size: Int): Array<Comment?> {
            return arrayOfNulls(size)
        }

        // The owner is given as a user id only, so it becomes a User holding just that id.
        var deserializationPopulated: JsonDeserializer<*> =
            JsonDeserializer<Comment> { json: JsonElement?, _: Type?, _: JsonDeserializationContext ->
                val comment = Comment()
                // A null or JSON-null input yields a Comment with every field null, not a null
                // result.
                if (json != null && !json.isJsonNull) {
                    // asJsonObject throws for a primitive or array element, so only JSON objects
                    // get past this line.
                    val jsonObject = json.asJsonObject
                    if (jsonObject != null && !jsonObject.isJsonNull) {
                        // _id is read whether or not the key exists, and a missing key gives null
                        // through the ?. chain.
                        comment._id = jsonObject.get("_id")?.asString
                        // Each optional field is set only when it is present and not JSON null, so otherwise
                        // the field stays null. deleted is never read here and stays null.
                        if (jsonObject.get("event")?.isJsonNull == false) comment.event = jsonObject.get("event").asString
                        // The owner value must be a JSON string that is passed to User's String
                        // constructor. A nested object here would make asString throw.
                        if (jsonObject.get("owner")?.isJsonNull == false) comment.owner = User(jsonObject.get("owner").asString)
                        // asLong accepts a number or a numeric string, so "date": 1000 sets date
                        // to 1000L.
                        if (jsonObject.get("date")?.isJsonNull == false) comment.date = jsonObject.get("date").asLong
                        if (jsonObject.get("message")?.isJsonNull == false) comment.message = jsonObject.get("message").asString
                    }
                }
                comment
            }
    }

}
