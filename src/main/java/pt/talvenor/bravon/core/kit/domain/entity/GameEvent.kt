/*
 * Models one feed event that ties a game, up to two users, a trophy or a lead to a type and some
 * counters, and moves it through Android Parcels and Gson. Identity rests on _id alone, because
 * equals and hashCode ignore every other field. As a result, a stub built from just an id matches
 * the fully loaded event with the same id. Two Gson deserializers cover two JSON shapes, a bare id
 * string and a partly populated object. The parcel constructor reads the fields in exactly the
 * order writeToParcel writes them.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class GameEvent() : Parcelable {
    var _id: String? = null
    var game: Game? = null
    var user1: User? = null
    var user2: User? = null
    var type: String? = null
    var info: String? = null
    var position1: Int? = null
    var position2: Int? = null
    var likes: Int? = null
    var comments: Int? = null
    var isLiked: Boolean? = null
    var date: Long? = null
    var deleted: Boolean? = null
    var createdAt: Long? = null
    var updatedAt: Long? = null
    var trophy: Trophy? = null
    var lead: Lead? = null
    var leadCondition: String? = null

    constructor(_id: String?) : this() {
        this._id = _id
    }

    /**
     * Two events whose ids are both null compare equal, since null == null holds here.
     */
    override fun equals(other: Any?): Boolean {
        return other is GameEvent && _id == other._id
    }

    override fun hashCode(): Int {
        return _id?.hashCode() ?: 0
    }

    /**
     * Reading must mirror writeToParcel field by field; swapping two reads of the same kind, such
     * as position1 and position2, would silently exchange their values rather than fail.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        game = parcel.readParcelable(Game::class.java.classLoader)
        user1 = parcel.readParcelable(User::class.java.classLoader)
        user2 = parcel.readParcelable(User::class.java.classLoader)
        type = parcel.readString()
        info = parcel.readString()
        // readValue pairs with writeValue so that the boxed Int, Boolean and Long fields stay
        // nullable across the parcel.
        position1 = parcel.readValue(Int::class.java.classLoader) as? Int
        position2 = parcel.readValue(Int::class.java.classLoader) as? Int
        likes = parcel.readValue(Int::class.java.classLoader) as? Int
        comments = parcel.readValue(Int::class.java.classLoader) as? Int
        isLiked = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        date = parcel.readValue(Long::class.java.classLoader) as? Long
        deleted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        createdAt = parcel.readValue(Long::class.java.classLoader) as? Long
        updatedAt = parcel.readValue(Long::class.java.classLoader) as? Long
        trophy = parcel.readParcelable(Trophy::class.java.classLoader)
        lead = parcel.readParcelable(Lead::class.java.classLoader)
        leadCondition = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeParcelable(game, flags)
        parcel.writeParcelable(user1, flags)
        parcel.writeParcelable(user2, flags)
        parcel.writeString(type)
        parcel.writeString(info)
        parcel.writeValue(position1)
        parcel.writeValue(position2)
        parcel.writeValue(likes)
        parcel.writeValue(comments)
        parcel.writeValue(isLiked)
        parcel.writeValue(date)
        parcel.writeValue(deleted)
        parcel.writeValue(createdAt)
        parcel.writeValue(updatedAt)
        parcel.writeParcelable(trophy, flags)
        parcel.writeParcelable(lead, flags)
        parcel.writeString(leadCondition)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lookups should go by id or key rather than ordinal: GOAL_100 is declared last, giving
     * ordinal 14, yet its id is 10, so from LEAD_NO_OWNER onward the ordinal and the id differ.
     */
    enum class TYPE(val id: Int, val key: String) {
        INFO(0, "info"),
        RAKING_POSITION(1, "raking_position"),
        GAME_START(2, "game_start"),
        GOAL_80(3, "goal_80"),
        GOAL_90(4, "goal_90"),
        GAME_WIN(5, "game_win"),
        TROPHY(6, "trophy"),
        LEAD_CREATED(7, "lead_created"),
        LEAD_CHANGED_OWNER(8, "lead_changed_owner"),
        LEAD_ATTACH_OWNER(9, "lead_attach_owner"),
        LEAD_NO_OWNER(11, "lead_no_owner"),
        LEAD_CHANGED(12, "lead_changed"),
        LEAD_WON(13, "lead_won"),
        LEAD_LOST(14, "lead_lost"),
        GOAL_100(10, "goal_100")
    }

    companion object CREATOR : Parcelable.Creator<GameEvent> {
        /**
         * Handles JSON where the event is just its id string, e.g. "abc" gives an event whose _id
         * is "abc" and whose other fields are null; a non-primitive element makes json.asString
         * throw.
         */
        var deserializationById: JsonDeserializer<*> = object : JsonDeserializer<GameEvent> {
            override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): GameEvent {
                val gameEvent = GameEvent()
                gameEvent._id = json.asString
                return gameEvent
            }
        }

        /**
         * Handles an event object whose references are flattened to strings: game, user1 and user2
         * are passed to the Game and User string constructors. Besides these, only type, date,
         * likes and info are copied, so positions, comments, trophy, lead and timestamps stay
         * null.
         */
        var deserializationPopulated: JsonDeserializer<*> = object : JsonDeserializer<GameEvent> {
            override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext): GameEvent {
                val gameEvent = GameEvent()

                // A null or JSON-null input returns an empty event rather than throwing.
                if (json != null && !json.isJsonNull) {
                    val jsonObj = json.asJsonObject
                    if (jsonObj != null && !jsonObj.isJsonNull) {
                        gameEvent._id = jsonObj.get("_id").asString

                        // Each optional key is copied only when it is present and not JSON null;
                        // otherwise the field stays null.
                        if (jsonObj.has("game") && !jsonObj.get("game").isJsonNull)
                            gameEvent.game = Game(jsonObj.get("game").asString)

                        if (jsonObj.has("user1") && jsonObj.get("user1") != null && !jsonObj.get("user1").isJsonNull)
                            gameEvent.user1 = User(jsonObj.get("user1").asString)

                        if (jsonObj.has("user2") && jsonObj.get("user2") != null && !jsonObj.get("user2").isJsonNull)
                            gameEvent.user2 = User(jsonObj.get("user2").asString)

                        if (jsonObj.has("type") && !jsonObj.get("type").isJsonNull)
                            gameEvent.type = jsonObj.get("type").asString

                        if (jsonObj.has("date") && !jsonObj.get("date").isJsonNull)
                            gameEvent.date = jsonObj.get("date").asLong

                        if (jsonObj.has("likes") && !jsonObj.get("likes").isJsonNull)
                            gameEvent.likes = jsonObj.get("likes").asInt

                        if (jsonObj.has("info") && !jsonObj.get("info").isJsonNull)
                            gameEvent.info = jsonObj.get("info").asString
                    }
                }
                return gameEvent
            }
        }

        override fun createFromParcel(parcel: Parcel): GameEvent {
            return GameEvent(parcel)
        }

        override fun newArray(size: Int): Array<GameEvent?> {
            return arrayOfNulls(size)
        }
    }
}
