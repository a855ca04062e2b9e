/*
 * Models one score entry that links a game and its owner with a status string and a point count.
 * It can be rebuilt in two ways. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. The companion's Gson deserializer fills only the id, game, owner,
 * status and points, and leaves createdAt, updatedAt and deleted null. STATUS lists the string
 * values that status is expected to hold.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializer

/**
 * DESCRIÇÃO: Classe GameScore
 */
class GameScore() : Parcelable {

    /*
     * ATTRIBUTES
     ***********************************************************************/
    var _id: String? = null
    var game: Game? = null
    var owner: User? = null
    var status: String? = null
    var points: Int? = null
    var createdAt: Long? = null
    var updatedAt: Long? = null
    var deleted: Boolean? = null

    /*
     * CONSTRUCTOR
     ***********************************************************************/
    constructor(_id: String) : this() {
        this._id = _id
    }

    /**
     * The reads must follow writeToParcel field for field, because Parcel data carries no names
     * and any reordering shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        // game and owner are nested Parcelables, so a null written by writeParcelable is read back
        // as null here.
        game = parcel.readParcelable(Game::class.java.classLoader)
        owner = parcel.readParcelable(User::class.java.classLoader)
        status = parcel.readString()
        points = parcel.readValue(Int::class.java.classLoader) as? Int
        createdAt = parcel.readValue(Long::class.java.classLoader) as? Long
        updatedAt = parcel.readValue(Long::class.java.classLoader) as? Long
        deleted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    /*
     * METHODS
     ***********************************************************************/
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeParcelable(game, flags)
        parcel.writeParcelable(owner, flags)
        parcel.writeString(status)
        parcel.writeValue(points)
        parcel.writeValue(createdAt)
        parcel.writeValue(updatedAt)
        parcel.writeValue(deleted)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameScore> {
        /**
         * A JSON null input still returns a GameScore with every field null. A non-null object
         * must have a non-null _id and must contain the game, owner and status keys, though their
         * values may be JSON null.
         */
        var deserializationPopulated: JsonDeserializer<*> = JsonDeserializer<GameScore> { json, _, _ ->
            val gameScore = GameScore()
            json?.apply {
                if (!isJsonNull) {
                    asJsonObject?.apply {
                        if (!isJsonNull) {
                            gameScore._id = get("_id").asString

                            // game and owner arrive as plain ids
                            if (!get("game").isJsonNull)
                                gameScore.game = Game(get("game").asString)

                            if (!get("owner").isJsonNull)
                                gameScore.owner = User(get("owner").asString)

                            if (!get("status").isJsonNull) gameScore.status = get("status").asString
                            // The safe call lets points be either absent or null; in both cases
                            // points stays null.
                            if (get("points")?.isJsonNull == false) gameScore.points = get("points").asInt
                        }
                    }
                }
            }
            gameScore
        }

        override fun createFromParcel(parcel: Parcel): GameScore {
            return GameScore(parcel)
        }

        override fun newArray(size: Int): Array<GameScore?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * These are the wire strings for status. The status field itself is a plain String, so
     * comparisons go through STATUS.X.status.
     */
    enum class STATUS(val status: String) {
        PENDING("pending"),
        APPROVED("approved"),
        REJECTED("rejected")
    }
}
