/*
 * Holds three optional strings keyed unhappy, moodless and happy and makes them Parcelable. It
 * also supplies a Gson deserializer that builds a UserMood from a JSON object. The deserializer
 * starts from an empty instance and sets each field only when its key holds a usable value, so
 * absent keys leave the field null.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializer

class UserMood() : Parcelable {

    var unhappy: String? = null
    var moodless: String? = null
    var happy: String? = null

    /**
     * The read order is unhappy, moodless, happy, which must match writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        unhappy = parcel.readString()
        moodless = parcel.readString()
        happy = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(unhappy)
        parcel.writeString(moodless)
        parcel.writeString(happy)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserMood> {
        override fun createFromParcel(parcel: Parcel): UserMood {
            return UserMood(parcel)
        }

        override fun newArray(size: Int): Array<UserMood?> {
            return arrayOfNulls(size)
        }

        // Only non-null, non-object values are read into the fields
        var deserializationItem: JsonDeserializer<*> =
            JsonDeserializer<UserMood> { json, typeOfT, context ->
                UserMood().apply {
                    // A JSON null yields an empty UserMood rather than null; any other input that
                    // is not an object makes asJsonObject throw.
                    if (!json.isJsonNull) {
                        val jsonObject = json.asJsonObject
                        if (jsonObject.has("unhappy") && !jsonObject.get("unhappy").isJsonNull && !jsonObject.get(
                                "unhappy"
                            ).isJsonObject
                        ) {
                            // asString turns a JSON primitive into text, so a number such as 3 is
                            // stored as "3".
                            this.unhappy = jsonObject.get("unhappy").asString
                        }
                        if (jsonObject.has("moodless") && !jsonObject.get("moodless").isJsonNull && !jsonObject.get(
                                "moodless"
                            ).isJsonObject
                        ) {
                            // Uses the same guard as unhappy, so a moodless value that is null or
                            // a nested object leaves the field null instead of throwing.
                            this.moodless = jsonObject.get("moodless").asString
                        }
                        if (jsonObject.has("happy") && !jsonObject.get("happy").isJsonNull && !jsonObject.get(
                                "happy"
                            ).isJsonObject
                        ) {
                            // happy follows the same rule, and each key is checked on its own, so
                            // one bad value does not stop the others from being read.
                            this.happy = jsonObject.get("happy").asString
                        }
                    }
                }
            }

    }

}
