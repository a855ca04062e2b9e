/*
 * Holds a context record with an id, description, epoch-style start, end and submitted times, a
 * submitted flag, a journey string, and a target User and Team. It can be copied through an
 * Android Parcel, with User and Team nested as their own parcelables. The companion also holds a
 * Gson deserializer that fills the record from JSON, field by field. That deserializer accepts the
 * target user or team either as an embedded object or as a bare string.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonDeserializer
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException

class SurveyContext() : Parcelable {
    var _id: String? = null
    var description: String? = null
    var startDate: Long? = null
    var endDate: Long? = null
    var submittedDate: Long? = null
    var isSubmitted: Boolean? = null
    var journey: String? = null
    var targetUser: User? = null
    var targetTeam: Team? = null

    /**
     * The read order must match writeToParcel field for field. The Long and Boolean fields use
     * readValue so that null survives the round trip.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        description = parcel.readString()
        startDate = parcel.readValue(Long::class.java.classLoader) as? Long
        endDate = parcel.readValue(Long::class.java.classLoader) as? Long
        submittedDate = parcel.readValue(Long::class.java.classLoader) as? Long
        isSubmitted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        journey = parcel.readString()
        targetUser = parcel.readParcelable(User::class.java.classLoader)
        targetTeam = parcel.readParcelable(Team::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(description)
        parcel.writeValue(startDate)
        parcel.writeValue(endDate)
        parcel.writeValue(submittedDate)
        parcel.writeValue(isSubmitted)
        parcel.writeString(journey)
        // writeParcelable also handles a null targetUser or targetTeam, and readParcelable with
        // the matching class loader restores it.
        parcel.writeParcelable(targetUser, flags)
        parcel.writeParcelable(targetTeam, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SurveyContext> {
        override fun createFromParcel(parcel: Parcel): SurveyContext {
            return SurveyContext(parcel)
        }

        override fun newArray(size: Int): Array<SurveyContext?> {
            return arrayOfNulls(size)
        }

        /**
         * Gson calls this with the JSON element, the target type and a context, and the context is
         * used to decode the nested User and Team.
         */
        var deserializationPopulated: JsonDeserializer<*> = JsonDeserializer<SurveyContext> { json, typeOfT, context ->
            val model = SurveyContext()
            try {
                // A JSON null skips all parsing and returns an empty model whose fields are all
                // null.
                if (!json.isJsonNull && json.toString() != "") {
                    // A JSON array or primitive makes this throw, and the outer catch then returns
                    // null.
                    val jsonObject: JsonObject = json.getAsJsonObject()

                    // Each key is read only when it is present and not null, so missing keys leave
                    // the field null. A wrongly typed value, such as startDate "abc", throws and
                    // turns the whole result into null.
                    if (jsonObject.has("_id")) {
                        if (!jsonObject.get("_id").isJsonNull)
                            model._id = jsonObject.get("_id").getAsString()
                    }

                    if (jsonObject.has("description")) {
                        if (!jsonObject.get("description").isJsonNull)
                            model.description = jsonObject.get("description").getAsString()
                    }

                    if (jsonObject.has("startDate")) {
                        if (!jsonObject.get("startDate").isJsonNull)
                            model.startDate = jsonObject.get("startDate").getAsLong()
                    }

                    if (jsonObject.has("endDate")) {
                        if (!jsonObject.get("endDate").isJsonNull)
                            model.endDate = jsonObject.get("endDate").getAsLong()
                    }

                    if (jsonObject.has("submittedDate")) {
                        if (!jsonObject.get("submittedDate").isJsonNull)
                            model.submittedDate = jsonObject.get("submittedDate").getAsLong()
                    }

                    if (jsonObject.has("isSubmitted")) {
                        if (!jsonObject.get("isSubmitted").isJsonNull)
                            model.isSubmitted = jsonObject.get("isSubmitted").getAsBoolean()
                    }

                    if (jsonObject.has("journey")) {
                        if (!jsonObject.get("journey").isJsonNull)
                            model.journey = jsonObject.get("journey").getAsString()
                    }

                    if (jsonObject.has("targetUser")) {
                        if (!jsonObject.get("targetUser").isJsonNull) {
                            try {
                                // This uses whatever adapter Gson has for User. If the value is a
                                // string such as "u1", that adapter fails with
                                // JsonSyntaxException, and the catch builds the User from the
                                // string instead. If an object fails to decode, asString throws
                                // again and the whole result becomes null.
                                model.targetUser =
                                    context.deserialize(
                                        jsonObject.get("targetUser"),
                                        User::class.java
                                    )
                            } catch (ex: JsonSyntaxException) {
                                // Not an embedded object: treat the value as a plain id
                                model.targetUser = User(
                                    jsonObject.get("targetUser").asString
                                )
                            }
                        }
                    }


                    // Team follows the same object-or-string handling as targetUser.
                    if (jsonObject.has("targetTeam")) {
                        if (!jsonObject.get("targetTeam").isJsonNull) {
                            try {
                                model.targetTeam =
                                    context.deserialize(
                                        jsonObject.get("targetTeam"),
                                        Team::class.java
                                    )
                            } catch (ex: JsonSyntaxException) {
                                // Not an embedded object: treat the value as a plain id
                                model.targetTeam = Team(
                                    jsonObject.get("targetTeam").asString
                                )
                            }
                        }
                    }

                }
                // The result is either a model filled from every valid key or, after any failure,
                // null, never a half-parsed model.
                return@JsonDeserializer model
            } catch (ex: Exception) {
                // Any exception, including one from the User or Team fallback, makes Gson hand
                // null to its caller for this element.
                return@JsonDeserializer null
            }
        }
    }
}
