/*
 * Holds one coordinate pair in a two-slot array, with longitude in slot 0 and latitude in slot 1.
 * The latitude and longitude properties read and write that array directly. Three text forms
 * exist: a "latitude;longitude" string for storage, a JSON array [longitude, latitude] produced by
 * toJSON and serialize and read by deserialize, and the raw array in a Parcel. Any instance can be
 * registered as the Gson adapter; deserialize always returns a new object rather than filling the
 * adapter.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class GeoLocation : Parcelable, JsonDeserializer<GeoLocation>, JsonSerializer<GeoLocation> {

    /**
     * Slot indices shared by the properties, constructors and all text forms; JSON order follows
     * the array order.
     */
    private val INDEX_LAT = 1
    private var INDEX_LNG = 0

    private var NONE = 0.0
    private val SEPARATOR = ";"

    /**
     * Starts as two zeros, so any path that parses nothing leaves latitude and longitude at 0.0.
     */
    var location: DoubleArray? = doubleArrayOf(NONE, NONE)

    var latitude: Double
        get() = this.location!![INDEX_LAT]
        set(value: Double) {
            this.location!![INDEX_LAT] = value
        }

    var  longitude: Double
        get() = location!![INDEX_LNG]
        set(value: Double) {
            this.location!![INDEX_LNG] = value
        }

    constructor()

    constructor(latitude: Double, longitude: Double) {
        this.location!![INDEX_LAT] = latitude
        this.location!![INDEX_LNG] = longitude
    }

    // Parses the "latitude;longitude" form produced by getLocationDB()
    constructor(locationDB: String?) {
        if (locationDB != null && !locationDB.isEmpty()) {
            // dropLastWhile removes trailing empty pieces, so "38.7;-9.1;" still yields two parts.
            val loc = locationDB.split(SEPARATOR.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (loc.size == 2) {
                this.location!![INDEX_LAT] = loc[0].toDouble()
                this.location!![INDEX_LNG] = loc[1].toDouble()
            }
        }
    }

    constructor(parcel: Parcel) {
        this.location = parcel.createDoubleArray()
    }


    /**
     * Latitude first, then longitude; for example, latitude 38.7 and longitude -9.1 give
     * "38.7;-9.1", which the String constructor parses back.
     */
    fun getLocationDB(): String {
        return this.location!![INDEX_LAT].toString() + SEPARATOR + location!![INDEX_LNG].toString()
    }

    // JSON arrays hold longitude first, then latitude
    fun toJSON() : String {
        return String.format("[ %s, %s ]", location!![INDEX_LNG].toString(), location!![INDEX_LAT].toString())
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): GeoLocation {
        // A JSON null or an array whose size is not 2 gives 0.0, 0.0; a non-array value makes
        // asJsonArray throw IllegalStateException.
        if (!json.isJsonNull) {
            val arr = json.asJsonArray
            if (arr.size() == 2) {
                // Element 1 is latitude and element 0 is longitude, so [-9.1, 38.7] becomes
                // latitude 38.7.
                val jsonLat = arr[INDEX_LAT]
                val jsonLng = arr[INDEX_LNG]
                val latitude = jsonLat.asDouble
                val longitude = jsonLng.asDouble
                return GeoLocation(latitude, longitude)
            }
        }

        return GeoLocation()
    }

    override fun serialize(src: GeoLocation, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val arr = JsonArray()
        // Longitude is added before latitude, the layout deserialize expects, so a
        // serialize-then-deserialize round trip keeps both values.
        arr.add(src.longitude)
        arr.add(src.latitude)
        return arr
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the whole array, which the Parcel constructor restores with createDoubleArray.
        parcel.writeDoubleArray(location)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GeoLocation> {
        override fun createFromParcel(parcel: Parcel): GeoLocation {
            return GeoLocation(parcel)
        }

        override fun newArray(size: Int): Array<GeoLocation?> {
            return arrayOfNulls(size)
        }
    }
}
