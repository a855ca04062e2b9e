/*
 * Models a game category that is passed between Android components as a Parcelable and can be
 * built by Gson from a bare id string. The companion object is also the Parcelable creator, and it
 * holds the sort helpers. filterAndSortList sets each item's order from the TYPE enum whose key
 * matches the item's type string. It keeps only items with at least one game and sorts them by
 * that order using SortOrderAsc. The order field is not written to the parcel, so an unparceled
 * instance has order 0 until filterAndSortList runs on it.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Collections
import java.util.Comparator

class GameType : Parcelable {
    var _id: String? = null
    var type: String? = null
    var name: String? = null
    var tenant: String? = null
    var info: String? = null
    var deleted: Boolean? = null
    var games: Int? = null
    var progress: Float? = null
    var badge: Int? = null
    /**
     * Set only by filterAndSortList; a type string matching no TYPE key leaves the previous value
     * (0 by default), so it sorts alongside Productivity.
     */
    var order: Int = 0

    constructor()

    constructor(_id: String) {
        this._id = _id
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; readValue lets null boxed
     * values round-trip as null.
     */
    constructor(parcel: Parcel) {
        _id = parcel.readString()
        type = parcel.readString()
        name = parcel.readString()
        tenant = parcel.readString()
        info = parcel.readString()
        deleted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        games = parcel.readValue(Int::class.java.classLoader) as? Int
        progress = parcel.readValue(Float::class.java.classLoader) as? Float
        badge = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeString(tenant)
        parcel.writeString(info)
        parcel.writeValue(deleted)
        parcel.writeValue(games)
        parcel.writeValue(progress)
        parcel.writeValue(badge)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameType> {
        override fun createFromParcel(parcel: Parcel): GameType {
            return GameType(parcel)
        }

        override fun newArray(size: Int): Array<GameType?> {
            return arrayOfNulls(size)
        }

        // Builds a GameType holding only the id given as a plain JSON string
        var deserializationById : JsonDeserializer<GameType> = object : JsonDeserializer<GameType> {
            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): GameType {
                val ct = GameType()
                ct._id = json.asString
                return ct
            }
        }

        /**
         * Precondition: both elements are non-null, because the !! operators throw otherwise.
         */
        var SortOrderAsc : Comparator<GameType?> = object : Comparator<GameType?> {
            override fun compare(pc1: GameType?, pc2: GameType?): Int {
                return pc1!!.order.compareTo(pc2!!.order)
            }
        }

        // Sets each type's order from its key and keeps only types that have games, sorted by order
        fun filterAndSortList(list: ArrayList<GameType>) : ArrayList<GameType> {
            var result = ArrayList<GameType>()

            for (gt in list) {
                // Exact, case-sensitive match of type against each enum key; for example
                // "cross-selling" gets order 1.
                if (gt.type == TYPE.Productivity.key) {
                    gt.order = TYPE.Productivity.id
                }
                else if (gt.type == TYPE.Crosselling.key) {
                    gt.order = TYPE.Crosselling.id
                }
                else if (gt.type == TYPE.Profiling.key) {
                    gt.order = TYPE.Profiling.id
                }
                else if (gt.type == TYPE.Candidates.key) {
                    gt.order = TYPE.Candidates.id
                }
                else if (gt.type == TYPE.ELearning.key) {
                    gt.order = TYPE.ELearning.id
                }

                // Elvis binds tighter than the comparison, so a null games count counts as 0:
                // games = null or 0 is dropped, games = 3 is kept.
                if (gt.games?: 0 > 0) {
                    result.add(gt)
                }
            }

            // Collections.sort is stable, so items with equal order keep their input order.
            Collections.sort(result, SortOrderAsc)

            return result
        }
    }

    /**
     * key is the type string sent by the data source; id is the position used for sorting.
     */
    enum class TYPE(val key : String, val id: Int) {
        Productivity("productivity", 0),
        Crosselling("cross-selling", 1),
        Profiling("profiling", 2),
        Candidates("candidates", 3),
        ELearning("e-learning", 4)
    }
}
