/*
 * Holds a language's code, display names and flag images, and moves them between Android
 * components as a Parcel or builds them from Gson JSON. Parceling writes and reads the four fields
 * in one fixed order, and the nested flag travels as its own Parcelable. The class is itself a
 * JsonDeserializer, and the companion's deserializationById repeats the same field mapping. Both
 * give null on any parse failure and an all-null Language for a JSON null.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class Language() : Parcelable, JsonDeserializer<Language> {

    var code: String? = null
    var name: String? = null
    var native: String? = null
    var flag: ImageServer? = null

    /**
     * Reads the fields in the exact order writeToParcel writes them, so swapping any two lines
     * would shift every later value into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        code = parcel.readString()
        name = parcel.readString()
        native = parcel.readString()
        flag = parcel.readParcelable(ImageServer::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(native)
        parcel.writeParcelable(flag, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<Language> {
        override fun createFromParcel(parcel: Parcel): Language {
            return Language(parcel)
        }

        override fun newArray(size: Int): Array<Language?> {
            return arrayOfNulls(size)
        }

        /**
         * Uses the same mapping as the instance deserialize below. A null json makes json!! throw
         * inside the try, so that case also ends as null.
         */
        var deserializationById: JsonDeserializer<*> = object : JsonDeserializer<Language> {
            override fun deserialize(json: JsonElement?, typeOfT: Type?,
                                     context: JsonDeserializationContext?): Language? {
                val result = Language()
                try {
                    // A JSON null skips all mapping and yields a Language with every field null.
                    if (!json!!.isJsonNull && json.toString() != "") {
                        val element = json.asJsonObject
                        // A field that is absent or null stays null. A present value that is not a
                        // string primitive makes asString throw, and the catch turns that into a
                        // null result for the whole object.
                        if (element.has("code") && !element.get("code").isJsonNull) result.code = element.get("code").asString
                        if (element.has("name") && !element.get("name").isJsonNull) result.name = element.get("name").asString
                        if (element.has("native") && !element.get("native").isJsonNull) result.native = element.get("native").asString
                        if (element.has("flag") && !element.get("flag").isJsonNull) {
                            // A flag that is not an object, such as a plain string, throws here
                            // and the whole Language becomes null.
                            val flag = element.get("flag").asJsonObject
                            result.flag = ImageServer()
                            // A flag entry that is an object is skipped instead of failing. For
                            // example, {"flag":{"url":{"x":1},"thumb":"t.png"}} gives a flag with
                            // thumb "t.png" and url null.
                            if (flag.has("url") && !flag.get("url").isJsonNull && !flag.get("url").isJsonObject)
                                result.flag?.url = flag.get("url").asString

                            if (flag.has("medium") && !flag.get("medium").isJsonNull && !flag.get("medium").isJsonObject)
                                result.flag?.medium = flag.get("medium").asString

                            if (flag.has("thumb") && !flag.get("thumb").isJsonNull && !flag.get("thumb").isJsonObject)
                                result.flag?.thumb = flag.get("thumb").asString
                        }
                    }

                } catch (e: Exception) {
                    return null
                }
                return result
            }

        }
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Language? {
        val result = Language()
        try {
            // Null input gives null, whereas a JSON null gives an empty Language.
            if (json == null) return null
            else if (!json.isJsonNull && json.toString() != "") {
                val element = json.asJsonObject
                if (element.has("code") && !element.get("code").isJsonNull) result.code = element.get("code").asString
                if (element.has("name") && !element.get("name").isJsonNull) result.name = element.get("name").asString
                if (element.has("native") && !element.get("native").isJsonNull) result.native = element.get("native").asString
                // flag is created only when a non-null flag key exists, so a Language parsed
                // without it keeps flag null.
                if (element.has("flag") && !element.get("flag").isJsonNull) {
                    val flag = element.get("flag").asJsonObject
                    result.flag = ImageServer()
                    if (flag.has("url") && !flag.get("url").isJsonNull && !flag.get("url").isJsonObject)
                        result.flag?.url = flag.get("url").asString

                    if (flag.has("medium") && !flag.get("medium").isJsonNull && !flag.get("medium").isJsonObject)
                        result.flag?.medium = flag.get("medium").asString

                    if (flag.has("thumb") && !flag.get("thumb").isJsonNull && !flag.get("thumb").isJsonObject)
                        result.flag?.thumb = flag.get("thumb").asString
                }
            }

        } catch (e: Exception) {
            return null
        }
        return result
    }

}
