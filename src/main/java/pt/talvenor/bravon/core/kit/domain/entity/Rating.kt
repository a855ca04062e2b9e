/*
 * Holds one rating and moves it two ways: through Android Parcels, and to and from JSON through
 * Gson adapters kept in the companion. The by-id deserializer expects a bare string, while the
 * populated one reads an object whose owner and user arrive as id strings. The Parcel constructor
 * must read fields in the order writeToParcel writes them.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializer
import com.google.gson.JsonObject
import com.google.gson.JsonSerializer

class Rating() : Parcelable {
    var _id: String? = null
    var owner: User? = null
    var user: User? = null
    var value: Float? = null
    var comment: String? = null
    var date: Long? = null
    var deleted: Boolean? = null

    /**
     * Builds a reference that carries only the id, with every other field left null.
     */
    constructor(_id: String) : this() {
        this._id = _id
    }

    companion object CREATOR : Parcelable.Creator<Rating> {

        override fun createFromParcel(parcel: Parcel): Rating {
            return Rating(parcel)
        }

        override fun newArray(size: Int): Array<Rating?> {
            return arrayOfNulls(size)
        }

        // The rating value is sent under the "rating" key
        var serializationJson: JsonSerializer<Rating> = JsonSerializer<Rating> { src, _, _ ->
            val jsonObject = JsonObject()
            // Only the owner's _id, the comment and the value are written. Gson's addProperty
            // stores a null as a JSON null, and user, date and deleted are left out.
            jsonObject.addProperty("owner", src.owner?._id)
            jsonObject.addProperty("comment", src.comment)
            jsonObject.addProperty("rating", src.value)
            jsonObject
        }

        var deserializationById: JsonDeserializer<*> = JsonDeserializer<Rating> { json, _, _ ->
            val rating = Rating()
            // json.asString throws on an object or array, so this adapter fits only references
            // sent as a plain id string.
            rating._id = json.asString
            rating
        }

        var deserializationPopulated: JsonDeserializer<*> = JsonDeserializer<Rating> { json, _, _ ->
            val rating = Rating()
            // A JSON null still yields an empty Rating, not null.
            if (!json.isJsonNull) {
                val jsonObject = json.asJsonObject
                if (jsonObject != null) {
                    rating._id = jsonObject.get("_id").asString
                    // Each field below is set only when its key holds a non-null value. owner and
                    // user become User objects built from an id string. The number is read from
                    // "value", not the "rating" key the serializer writes, and deleted is never
                    // read here.
                    if (!jsonObject.get("owner").isJsonNull)
                        rating.owner = User(jsonObject.get("owner").asString)
                    if (!jsonObject.get("user").isJsonNull)
                        rating.user = User(jsonObject.get("user").asString)
                    if (!jsonObject.get("date").isJsonNull)
                        rating.date = jsonObject.get("date").asLong
                    if (!jsonObject.get("comment").isJsonNull)
                        rating.comment = jsonObject.get("comment").asString
                    if (!jsonObject.get("value").isJsonNull)
                        rating.value = jsonObject.get("value").asFloat
                }
            }
            rating
        }

    }

    /**
     * readValue returns null when writeValue stored a null, and as? turns any other stored type
     * into null instead of throwing.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        owner = parcel.readParcelable(User::class.java.classLoader)
        user = parcel.readParcelable(User::class.java.classLoader)
        value = parcel.readValue(Float::class.java.classLoader) as? Float
        comment = parcel.readString()
        date = parcel.readValue(Long::class.java.classLoader) as? Long
        deleted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeParcelable(owner, flags)
        parcel.writeParcelable(user, flags)
        parcel.writeValue(value)
        parcel.writeString(comment)
        parcel.writeValue(date)
        parcel.writeValue(deleted)
    }

    override fun describeContents(): Int {
        return 0
    }

}
