/*
 * Holds one calendar event, moved between Android components by Parcel and built from JSON by two
 * Gson deserializers: one for a bare id reference, one for a full object. Every field is nullable,
 * and null means the value was absent. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, because a Parcel is read back strictly in sequence.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializer
import com.google.gson.JsonSyntaxException

/**
 * The empty primary constructor lets both deserializers create a blank event and fill only the
 * fields the JSON provides.
 */
class CalendarEvent() : Parcelable {

    var _id: String? = null
    var eventType: CalendarEventType? = null
    var owner: User? = null
    var title: String? = null
    var description: String? = null
    var speakers: String? = null
    var image: ImageServer? = null
    var url: String? = null
    var startDate: Long? = null
    var endDate: Long? = null
    var locationDescription: String? = null
    var location: GeoLocation? = null
    var registeredUsers: ArrayList<CalendarEventUserRegistered>? = null
    var totalRegistered: Int? = null
    var isRegistered: Boolean? = null
    var registeredDate: Long? = null
    var status: String? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them. Moving or adding a field on
     * only one side shifts every later read onto the wrong bytes.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        eventType = parcel.readParcelable(CalendarEventType::class.java.classLoader)
        owner = parcel.readParcelable(User::class.java.classLoader)
        title = parcel.readString()
        description = parcel.readString()
        speakers = parcel.readString()
        image = parcel.readParcelable(ImageServer::class.java.classLoader)
        url = parcel.readString()
        // Nullable Longs go through writeValue and readValue, which store a type tag, so a null
        // startDate comes back null; as? Long then gives null instead of throwing.
        startDate = parcel.readValue(Long::class.java.classLoader) as? Long
        endDate = parcel.readValue(Long::class.java.classLoader) as? Long
        locationDescription = parcel.readString()
        location = parcel.readParcelable(GeoLocation::class.java.classLoader)
        // Uses the CalendarEventUserRegistered CREATOR to rebuild each entry; a null list written
        // by writeTypedList reads back as null.
        registeredUsers = parcel.createTypedArrayList(CalendarEventUserRegistered)
        totalRegistered = parcel.readValue(Int::class.java.classLoader) as? Int
        isRegistered = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        registeredDate = parcel.readValue(Long::class.java.classLoader) as? Long
        status = parcel.readString()
    }

    /**
     * Must mirror the order of the Parcel constructor, field for field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeParcelable(eventType, flags)
        parcel.writeParcelable(owner, flags)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(speakers)
        parcel.writeParcelable(image, flags)
        parcel.writeString(url)
        parcel.writeValue(startDate)
        parcel.writeValue(endDate)
        parcel.writeString(locationDescription)
        parcel.writeParcelable(location, flags)
        parcel.writeTypedList(registeredUsers)
        parcel.writeValue(totalRegistered)
        parcel.writeValue(isRegistered)
        parcel.writeValue(registeredDate)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes it the static CREATOR field that Android looks up when
     * unparcelling this class.
     */
    companion object CREATOR : Parcelable.Creator<CalendarEvent> {
        override fun createFromParcel(parcel: Parcel): CalendarEvent {
            return CalendarEvent(parcel)
        }

        override fun newArray(size: Int): Array<CalendarEvent?> {
            return arrayOfNulls(size)
        }

        // Builds an event that only carries its id, for unpopulated references
        var deserializationById: JsonDeserializer<Any> = JsonDeserializer { json, _, _ ->
            val itemObj = CalendarEvent()
            // Expects the element to be a JSON primitive holding the id, such as "e1"; the result
            // has every other field null.
            itemObj._id = json.asString
            itemObj
        }

        // Builds a fully populated event; yields null when the JSON can't be read
        var deserializationPopulated: JsonDeserializer<Any?> = JsonDeserializer { json, type, context ->
            val itemObj = CalendarEvent()
            // An exception anywhere in this block, such as asJsonObject on a bare id string, makes
            // the whole result null instead of a partly filled event.
            try {
                // A JSON null input skips all copying and returns an empty event, not null.
                if (!json.isJsonNull && json.toString() != "") {
                    val jsonRoot = json.asJsonObject

                    // Each field is copied only when its key is present and not JSON null, so
                    // missing keys leave the field null.
                    if (jsonRoot.has("_id") && !jsonRoot["_id"].isJsonNull)
                        itemObj._id = jsonRoot["_id"].asString
                    // Tests get() against null rather than has(); for a missing key the effect is
                    // the same.
                    if (jsonRoot["eventType"] != null && !jsonRoot["eventType"].isJsonNull) {
                        try {
                            // The value may be a full object or only an id. If deserializing
                            // throws JsonSyntaxException, the catch treats the value as an id
                            // string; if that also fails, the outer catch returns null.
                            itemObj.eventType = context.deserialize<CalendarEventType>(jsonRoot["eventType"], CalendarEventType::class.java)
                        } catch (e: JsonSyntaxException) {
                            itemObj.eventType = CalendarEventType(jsonRoot["eventType"].asString)
                        }
                    }
                    if (jsonRoot.has("owner") && !jsonRoot["owner"].isJsonNull) {
                        try {
                            // Same object-or-id fallback as eventType, building a User from the id
                            // string.
                            itemObj.owner = context.deserialize<User>(jsonRoot["owner"], User::class.java)
                        } catch (e: JsonSyntaxException) {
                            itemObj.owner = User(jsonRoot["owner"].asString)
                        }
                    }
                    if (jsonRoot.has("title") && !jsonRoot["title"].isJsonNull)
                        itemObj.title = jsonRoot["title"].asString
                    if (jsonRoot.has("description") && !jsonRoot["description"].isJsonNull)
                        itemObj.description = jsonRoot["description"].asString
                    if (jsonRoot.has("speakers") && !jsonRoot["speakers"].isJsonNull)
                        itemObj.speakers = jsonRoot["speakers"].asString
                    if (jsonRoot.has("image") && !jsonRoot["image"].isJsonNull)
                        // No fallback here, so an image that can't be deserialized makes the whole
                        // event null.
                        itemObj.image = context.deserialize<ImageServer>(jsonRoot["image"], ImageServer::class.java)
                    if (jsonRoot.has("url") && !jsonRoot["url"].isJsonNull)
                        itemObj.url = jsonRoot["url"].asString
                    if (jsonRoot.has("startDate") && !jsonRoot["startDate"].isJsonNull)
                        itemObj.startDate = jsonRoot["startDate"].asLong
                    if (jsonRoot.has("endDate") && !jsonRoot["endDate"].isJsonNull)
                        itemObj.endDate = jsonRoot["endDate"].asLong
                    if (jsonRoot.has("locationDescription") && !jsonRoot["locationDescription"].isJsonNull)
                        itemObj.locationDescription = jsonRoot["locationDescription"].asString
                    if (jsonRoot.has("location") && !jsonRoot["location"].isJsonNull)
                        itemObj.location = context.deserialize<GeoLocation>(jsonRoot["location"], GeoLocation::class.java)
                    // registeredUsers is not read by this deserializer and stays null.
                    if (jsonRoot.has("totalRegistered") && !jsonRoot["totalRegistered"].isJsonNull)
                        itemObj.totalRegistered = jsonRoot["totalRegistered"].asInt
                    if (jsonRoot.has("isRegistered") && !jsonRoot["isRegistered"].isJsonNull)
                        itemObj.isRegistered = jsonRoot["isRegistered"].asBoolean
                    if (jsonRoot.has("registeredDate") && !jsonRoot["registeredDate"].isJsonNull)
                        itemObj.registeredDate = jsonRoot["registeredDate"].asLong
                    if (jsonRoot.has("status") && !jsonRoot["status"].isJsonNull)
                        itemObj.status = jsonRoot["status"].asString
                }
            } catch (ex: Exception) {
                return@JsonDeserializer null
            }
            // Reached only when no exception occurred; returns the event, filled or empty.
            itemObj
        }
    }
}
