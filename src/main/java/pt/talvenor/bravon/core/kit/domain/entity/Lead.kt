/*
 * Holds a lead's users, state, image, country and end date, and converts it to and from a Parcel
 * and Gson JSON. Parceling keeps one fixed field order, and the nullable endDate and deleted go
 * through writeValue so that null survives. Reading JSON through deserializationById yields a Lead
 * that holds only its id. serializationJson writes a body that reduces users to their ids and
 * leaves out _id, status and deleted. Equality and hashing rest on _id alone.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class Lead() : Parcelable {

    var _id: String? = null
    var game: String? = null
    var user: User? = null
    var owner: User? = null
    var status: String? = null
    var condition: String? = null
    var company: String? = null
    var image: ImageServer? = null
    var country: Country? = null
    var endDate: Long? = null
    var deleted: Boolean? = null

    /**
     * The status field holds these wire strings. IN_PROGRESS maps to "in-progress" with a hyphen,
     * so compare against the status property rather than the constant's name.
     */
    enum class Status(val status: String){
        NO_OWNER("no_owner"),
        WAITING_OWNER("waiting_owner"),
        IN_PROGRESS("in-progress"),
        LOST("lost"),
        WON("won")
    }

    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        game = parcel.readString()
        user = parcel.readParcelable(User::class.java.classLoader)
        owner = parcel.readParcelable(User::class.java.classLoader)
        status = parcel.readString()
        condition = parcel.readString()
        company = parcel.readString()
        image = parcel.readParcelable(ImageServer::class.java.classLoader)
        country = parcel.readParcelable(Language::class.java.classLoader)
        // readValue returns the boxed value or null, and as? turns anything else into null instead
        // of throwing.
        endDate = parcel.readValue(Long::class.java.classLoader) as? Long
        deleted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(game)
        parcel.writeParcelable(user, flags)
        parcel.writeParcelable(owner, flags)
        parcel.writeString(status)
        parcel.writeString(condition)
        parcel.writeString(company)
        parcel.writeParcelable(image, flags)
        parcel.writeParcelable(country, flags)
        parcel.writeValue(endDate)
        parcel.writeValue(deleted)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<Lead> {
        override fun createFromParcel(parcel: Parcel): Lead {
            return Lead(parcel)
        }

        override fun newArray(size: Int): Array<Lead?> {
            return arrayOfNulls(size)
        }

        // Builds a Lead that only carries the id given as a plain string
        var deserializationById: JsonDeserializer<*> = object : JsonDeserializer<Lead> {
            // Expects json to be a string primitive such as "abc123", which gives a Lead with _id
            // "abc123" and every other field null. A null json throws at json!!.
            override fun deserialize(json: JsonElement?, typeOfT: Type?,
                                     context: JsonDeserializationContext?): Lead {
                val result = Lead()
                result._id = json!!.asString
                return result
            }
        }

        var serializationJson: JsonSerializer<Lead> = object : JsonSerializer<Lead> {
            override fun serialize(src: Lead, typeOfSrc: Type?, context: JsonSerializationContext): JsonObject {
                val result = JsonObject()
                result.addProperty("game", src.game)
                result.addProperty("condition", src.condition)
                // owner is written as its _id only, and only when an owner is set. user below is
                // always written, as a JSON null when absent.
                if (src.owner != null) result.addProperty("owner", src.owner!!._id)
                result.addProperty("company", src.company)
                // image and country are handed to the context, so whatever serializer Gson has for
                // those types decides their shape.
                result.add("image", context.serialize(src.image))
                result.add("country", context.serialize(src.country))
                result.addProperty("endDate", src.endDate)
                result.addProperty("user", src.user?._id)
                return result
            }
        }

    }

    /**
     * Two leads are equal when their _id values match, including when both ids are null, so all
     * leads without an id compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Lead) return false
        return this._id == other._id
    }

    /**
     * Kotlin's hashCode on a null String gives 0, which stays consistent with equals for null ids.
     */
    override fun hashCode(): Int {
        return _id.hashCode()
    }

}
