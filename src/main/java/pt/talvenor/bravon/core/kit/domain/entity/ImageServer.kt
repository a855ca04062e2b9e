/*
 * Holds an image's url, medium and thumb links, which travel between Android components as a
 * Parcelable and to and from JSON through Gson. Deserialization is an instance method that builds
 * a fresh object from a JsonElement. Serialization is the separate serializationJson object in the
 * companion, so the two directions are registered with Gson separately. The parcel constructor
 * reads the three strings in the same order writeToParcel writes them.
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

class ImageServer: Parcelable, JsonDeserializer<ImageServer> {
    var url: String ?= null
    var medium: String ?= null
    var thumb: String ?= null

    constructor()

    constructor(parcel: Parcel) : this() {
        url = parcel.readString()
        medium = parcel.readString()
        thumb = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(medium)
        parcel.writeString(thumb)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns null for a null element, or when any step throws, for example when the element is
     * not an object or a field is not a primitive. Otherwise a field that is missing or null in
     * the JSON stays null on the result.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ImageServer? {
        val imageServer = ImageServer()

        if (json == null) return null

        try {

            // A JSON null or empty value yields an empty image server
            if (json.isJsonNull || json.toString() == "") {
                return imageServer
            }

            val asJsonObject = json.asJsonObject

            if (asJsonObject.has("url") && !asJsonObject.get("url").isJsonNull) {
                imageServer.url = asJsonObject.get("url").asString
            }
            if (asJsonObject.has("medium") && !asJsonObject.get("medium").isJsonNull) {
                imageServer.medium = asJsonObject.get("medium").asString
            }
            if (asJsonObject.has("thumb") && !asJsonObject.get("thumb").isJsonNull) {
                imageServer.thumb = asJsonObject.get("thumb").asString
            }

        } catch (e: Exception) {
            return null
        }

        return imageServer
    }

    companion object CREATOR : Parcelable.Creator<ImageServer> {
        override fun createFromParcel(parcel: Parcel): ImageServer {
            return ImageServer(parcel)
        }

        override fun newArray(size: Int): Array<ImageServer?> {
            return arrayOfNulls(size)
        }

        /**
         * Writes all three keys every time. A null field becomes a JSON null in the tree, which
         * deserialize then skips, leaving that field null.
         */
        var serializationJson: JsonSerializer<ImageServer> = object: JsonSerializer<ImageServer> {
            override fun serialize(src: ImageServer, typeOfSrc: Type?, context: JsonSerializationContext?): JsonObject {
                val jsonImageServer = JsonObject()
                jsonImageServer.addProperty("url", src.url)
                jsonImageServer.addProperty("medium", src.medium)
                jsonImageServer.addProperty("thumb", src.thumb)
                return jsonImageServer
            }
        }
    }
}
