/*
 * Carries a file's url, name, original name, extension and size, and moves them either through an
 * Android Parcel or out to Gson JSON. The parcel writes and reads the five fields in one fixed
 * order, so any new field must take the same position in both methods. Identity is the url alone,
 * so two instances with different names but the same url are equal and hash alike.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class FileServer() : Parcelable {
    var url: String? = null
    var name: String? = null
    var originalName: String? = null
    var ext: String? = null
    var size: Long? = null

    constructor(parcel: Parcel) : this() {
        url = parcel.readString()
        name = parcel.readString()
        originalName = parcel.readString()
        ext = parcel.readString()
        // readValue restores the boxed Long including null, which readLong could not do; it pairs
        // with the writeValue call in writeToParcel.
        size = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(name)
        parcel.writeString(originalName)
        parcel.writeString(ext)
        parcel.writeValue(size)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is FileServer) return false
        return url == other.url
    }

    override fun hashCode(): Int {
        var result = url?.hashCode() ?: 0
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FileServer> {
        /**
         * Writes each of the five fields under a key that matches its property name, so the JSON
         * layout follows the property names exactly.
         */
        var serializationJson: JsonSerializer<FileServer> = object : JsonSerializer<FileServer> {
            override fun serialize(src: FileServer, type: Type?, context: JsonSerializationContext?): JsonObject {
                val jsonObject = JsonObject()
                jsonObject.addProperty("url", src.url)
                jsonObject.addProperty("name", src.name)
                jsonObject.addProperty("originalName", src.originalName)
                jsonObject.addProperty("ext", src.ext)
                jsonObject.addProperty("size", src.size)
                return jsonObject
            }
        }

        override fun createFromParcel(parcel: Parcel): FileServer {
            return FileServer(parcel)
        }

        override fun newArray(size: Int): Array<FileServer?> {
            return arrayOfNulls(size)
        }
    }
}
