/*
 * Models a trophy record that can move between Android components as a Parcelable and can be built
 * from JSON with Gson. Parcel writing and reading walk the eleven fields in one fixed order, so
 * the Parcel constructor and writeToParcel must always change together. The companion is both the
 * Parcelable creator and the holder of a JsonDeserializer that fills a Trophy field by field,
 * accepting related objects either nested or as bare ids.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializer
import com.google.gson.JsonSyntaxException

class Trophy() : Parcelable {
    var _id: String? = null
    /**
     * Holds the raw key rather than a TYPE entry; TYPE.equal matches it against an enum value.
     */
    var type: String? = null
    var owner: String? = null
    var manager: User? = null
    var game: Game? = null
    var value: Int? = null
    var unity: String? = null
    var message: String? = null
    var trophyCustom: TrophyCustom? = null
    var date: Long? = null
    var course: Course? = null

    enum class TYPE(val type: String) {
        SCORES("scores"),
        POINTS("points"),
        WINNER("winner"),
        STIMULUS("stimulus"),
        TOP_PLAYER("topplayer"),
        ELEARNING_1("e-learning_1"),
        ELEARNING_2("e-learning_2"),
        ELEARNING_3("e-learning_3"),
        ELEARNING_4("e-learning_4"),
        CUSTOM("custom");

        /**
         * Exact, case-sensitive match: TOP_PLAYER.equal("topplayer") is true, while "topPlayer" or
         * "TOP_PLAYER" give false.
         */
        fun equal(key: String): Boolean {
            return type == key
        }
    }

    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        type = parcel.readString()
        owner = parcel.readString()
        manager = parcel.readParcelable(User::class.java.classLoader)
        game = parcel.readParcelable(Game::class.java.classLoader)
        // value and date go through writeValue/readValue, so a null survives the round trip; the
        // as? cast turns any other result into null.
        value = parcel.readValue(Int::class.java.classLoader) as? Int
        unity = parcel.readString()
        message = parcel.readString()
        trophyCustom = parcel.readParcelable(TrophyCustom::class.java.classLoader)
        date = parcel.readValue(Long::class.java.classLoader) as? Long
        course = parcel.readParcelable(Course::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(type)
        parcel.writeString(owner)
        // writeParcelable accepts a null nested object and readParcelable then returns null, so
        // missing relations stay null after unparcelling.
        parcel.writeParcelable(manager, flags)
        parcel.writeParcelable(game, flags)
        parcel.writeValue(value)
        parcel.writeString(unity)
        parcel.writeString(message)
        parcel.writeParcelable(trophyCustom, flags)
        parcel.writeValue(date)
        parcel.writeParcelable(course, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android runtime finds it as the Parcelable creator field.
     */
    companion object CREATOR : Parcelable.Creator<Trophy> {
        override fun createFromParcel(parcel: Parcel): Trophy {
            return Trophy(parcel)
        }

        override fun newArray(size: Int): Array<Trophy?> {
            return arrayOfNulls(size)
        }

        /**
         * Takes effect only once registered for Trophy on a GsonBuilder; a field that is absent or
         * JSON null leaves the matching property null.
         */
        var deserializationPopulated: JsonDeserializer<Trophy> =
            JsonDeserializer { json, typeOfT, context ->
                val trophy = Trophy()
                // A null or JSON-null input yields an empty Trophy instead of null.
                if (json == null || json.isJsonNull) return@JsonDeserializer trophy
                val jsonObject = json.asJsonObject ?: return@JsonDeserializer trophy
                if (jsonObject.isJsonNull) return@JsonDeserializer trophy


                // _id is read without a presence check, so the input must carry a non-null string
                // _id for parsing to succeed.
                trophy._id = jsonObject.get("_id").asString

                if (jsonObject.get("type") != null && jsonObject.get("type").isJsonNull.not())
                    trophy.type = jsonObject.get("type").asString

                if (jsonObject.get("owner") != null && jsonObject.get("owner").isJsonNull.not())
                    trophy.owner = jsonObject.get("owner").asString


                if (jsonObject.get("manager") != null && jsonObject.get("manager").isJsonNull.not())
                    // manager must arrive as a plain id string; only that id is kept, wrapped in a
                    // User.
                    trophy.manager =
                        User(jsonObject.get("manager").asString)

                if (jsonObject.get("game") != null && jsonObject.get("game").isJsonNull.not()) {
                    // game must be a nested object with an _id; only its name is copied besides
                    // that, and only when present.
                    val _game = jsonObject.get("game").asJsonObject
                    trophy.game = Game(_game.get("_id").asString)
                    if (_game.get("name") != null && _game.get("name").isJsonNull.not())
                        trophy.game?.name = _game.get("name").asString
                }


                if (jsonObject.get("value") != null && jsonObject.get("value").isJsonNull.not())
                    trophy.value = jsonObject.get("value").asInt

                if (jsonObject.get("unity") != null && jsonObject.get("unity").isJsonNull.not()) {
                    trophy.unity = jsonObject.get("unity").asString
                }

                if (jsonObject.get("message") != null && jsonObject.get("message").isJsonNull.not()) {
                    trophy.message = jsonObject.get("message").asString
                }

                if (jsonObject.get("date") != null && jsonObject.get("date").isJsonNull.not()) {
                    trophy.date = jsonObject.get("date").asLong
                }

                // Either a full object or just its id as a plain string
                if (jsonObject.get("trophyCustom") != null && jsonObject.get("trophyCustom").isJsonNull.not()) {
                    try {
                        // Uses whatever Gson adapter applies to TrophyCustom; a bare string makes
                        // an object adapter throw JsonSyntaxException, which leads to the id-only
                        // constructor.
                        trophy.trophyCustom = context.deserialize(
                            jsonObject.get("trophyCustom"),
                            TrophyCustom::class.java
                        ) as TrophyCustom
                    } catch (e: JsonSyntaxException) {
                        trophy.trophyCustom =
                            TrophyCustom(jsonObject.get("trophyCustom").asString)
                    }

                }

                if (jsonObject.get("course") != null && jsonObject.get("course").isJsonNull.not()) {
                    try {
                        trophy.course = context.deserialize(
                            jsonObject.get("course"),
                            Course::class.java
                        ) as Course
                    } catch (e: JsonSyntaxException) {
                        // Same fallback as trophyCustom: a string course becomes a Course holding
                        // only that id.
                        trophy.course =
                            Course(jsonObject.get("course").asString)
                    }
                }

                return@JsonDeserializer trophy
            }
    }

}
