/*
 * Holds one country record that Android can pass between components through a Parcel and that Gson
 * can build from JSON. Two deserializers, the instance method deserialize and the companion's
 * deserializationById, map JSON the same way: each string field is copied only when its key is
 * present and not JSON null, and a non-null "flag" object becomes an ImageServer filled from its
 * url, medium and thumb keys. Parceling writes and reads the fields in one fixed order, which puts
 * flag and flagEmoji before phone and currency. Any exception while parsing makes either
 * deserializer return null rather than a partly filled Country.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * The no-arg primary constructor leaves every field null; both deserializers and the Parcel
 * constructor start from it, so a field missing from the input simply stays null.
 */
class Country() : Parcelable, JsonDeserializer<Country> {
    var code: String? = null
    var name: String? = null
    var native: String? = null
    var continent: String? = null
    var phone: String? = null
    var currency: String? = null
    /**
     * Stays null unless the JSON has a non-null "flag" value, which must be an object.
     */
    var flag: ImageServer? = null
    var flagEmoji: String? = null

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
     * Parcelable mechanism looks up to rebuild Country instances.
     */
    companion object CREATOR : Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel): Country {
            return Country(parcel)
        }

        override fun newArray(size: Int): Array<Country?> {
            return arrayOfNulls(size)
        }

        /**
         * Maps JSON exactly as the instance deserialize does, but a Kotlin null input fails on
         * json!! and the catch turns that into null, so the outcome matches the explicit null
         * check there. It is a var, so the deserializer object can be replaced at run time.
         */
        var deserializationById: JsonDeserializer<*> = object : JsonDeserializer<Country> {
            override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): Country? {
                val country: Country = Country()
                return try {
                    // A JSON null element skips all parsing and returns an empty Country with
                    // every field null, not null itself.
                    if (!json!!.isJsonNull && json.toString() != "") {
                        // Throws when the element is a primitive or an array, for example the bare
                        // string "PT"; the catch then returns null.
                        val jsonObject = json.asJsonObject

                        // code
                        if (jsonObject.has("code")) {
                            if (!jsonObject["code"].isJsonNull)
                                // Top-level fields have no isJsonObject guard, so a nested object
                                // or array here throws and nulls the whole result, while a number
                                // such as 351 is read as the string "351".
                                country.code = jsonObject["code"].asString
                        }

                        // name
                        if (jsonObject.has("name")) {
                            if (!jsonObject["name"].isJsonNull)
                                country.name = jsonObject["name"].asString
                        }

                        // native
                        if (jsonObject.has("native")) {
                            if (!jsonObject["native"].isJsonNull)
                                country.native = jsonObject["native"].asString
                        }

                        // continent
                        if (jsonObject.has("continent")) {
                            if (!jsonObject["continent"].isJsonNull)
                                country.continent = jsonObject["continent"].asString
                        }

                        // phone
                        if (jsonObject.has("phone")) {
                            if (!jsonObject["phone"].isJsonNull)
                                country.phone = jsonObject["phone"].asString
                        }

                        // currency
                        if (jsonObject.has("currency")) {
                            if (!jsonObject["currency"].isJsonNull)
                                country.currency = jsonObject["currency"].asString
                        }

                        // flag emoji
                        if (jsonObject.has("flagEmoji")) {
                            if (!jsonObject["flagEmoji"].isJsonNull)
                                country.flagEmoji = jsonObject["flagEmoji"].asString
                        }

                        // flag image
                        if (jsonObject.has("flag")) {
                            if (!jsonObject["flag"].isJsonNull) {

                                // A flag given as a string instead of an object throws here and
                                // discards the whole country.
                                val flagJson = jsonObject["flag"].asJsonObject

                                // flag
                                country.flag = ImageServer()

                                // url
                                if (flagJson.has("url")) {
                                    // Unlike the top-level fields, a nested object under url,
                                    // medium or thumb is skipped rather than failing the parse.
                                    if (!flagJson["url"].isJsonNull && !flagJson["url"].isJsonObject) {
                                        country.flag?.url = flagJson["url"].asString
                                    }
                                }

                                // medium
                                if (flagJson.has("medium")) {
                                    if (!flagJson["medium"].isJsonNull && !flagJson["medium"].isJsonObject) {
                                        country.flag?.medium = flagJson["medium"].asString
                                    }
                                }

                                // thumb
                                if (flagJson.has("thumb")) {
                                    if (!flagJson["thumb"].isJsonNull && !flagJson["thumb"].isJsonObject) {
                                        country.flag?.thumb = flagJson["thumb"].asString
                                    }
                                }
                            }
                        }

                        country
                    } else country
                } catch (e: Exception) {
                    // Every parsing failure, including a null input or a wrong element type, ends
                    // here.
                    null
                }
            }
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side alone would shift
     * every later value into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        code = parcel.readString()
        name = parcel.readString()
        native  = parcel.readString()
        continent  = parcel.readString()
        // Uses ImageServer's class loader so the nested parcelable can be rebuilt; a null flag
        // written by writeParcelable comes back as null.
        flag = parcel.readParcelable(ImageServer::class.java.classLoader)
        flagEmoji = parcel.readString()
        phone = parcel.readString()
        currency = parcel.readString()
    }

    /**
     * Returns 0 because the parcel carries only strings and a nested parcelable, with no file
     * descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here defines the parcel layout that the Parcel constructor depends on.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(native)
        parcel.writeString(continent)
        parcel.writeParcelable(flag, flags)
        parcel.writeString(flagEmoji)
        parcel.writeString(phone)
        parcel.writeString(currency)
    }

    /**
     * Unlike deserializationById, a Kotlin null input returns null through this explicit check
     * instead of through a caught exception.
     */
    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): Country? {
        val country: Country = Country()
        return try {
            if (json == null)
                null
            else if (!json.isJsonNull && json.toString() != "") {
                val jsonObject = json.asJsonObject

                // code
                if (jsonObject.has("code")) {
                    if (!jsonObject["code"].isJsonNull)
                        country.code = jsonObject["code"].asString
                }

                // name
                if (jsonObject.has("name")) {
                    if (!jsonObject["name"].isJsonNull)
                        country.name = jsonObject["name"].asString
                }

                // native
                if (jsonObject.has("native")) {
                    if (!jsonObject["native"].isJsonNull)
                        country.native = jsonObject["native"].asString
                }

                // continent
                if (jsonObject.has("continent")) {
                    if (!jsonObject["continent"].isJsonNull)
                        country.continent = jsonObject["continent"].asString
                }

                // phone
                if (jsonObject.has("phone")) {
                    if (!jsonObject["phone"].isJsonNull)
                        country.phone = jsonObject["phone"].asString
                }

                // currency
                if (jsonObject.has("currency")) {
                    if (!jsonObject["currency"].isJsonNull)
                        country.currency = jsonObject["currency"].asString
                }

                // flag emoji
                if (jsonObject.has("flagEmoji")) {
                    if (!jsonObject["flagEmoji"].isJsonNull)
                        country.flagEmoji = jsonObject["flagEmoji"].asString
                }

                // flag image
                if (jsonObject.has("flag")) {
                    if (!jsonObject["flag"].isJsonNull) {

                        // As in the companion version, a non-object flag value throws and the
                        // catch returns null.
                        val flagJson = jsonObject["flag"].asJsonObject

                        // flag
                        country.flag = ImageServer()

                        // url
                        if (flagJson.has("url")) {
                            // Nested objects are skipped here as well, so only primitive values
                            // reach asString.
                            if (!flagJson["url"].isJsonNull && !flagJson["url"].isJsonObject) {
                                country.flag?.url = flagJson["url"].asString
                            }
                        }

                        // medium
                        if (flagJson.has("medium")) {
                            if (!flagJson["medium"].isJsonNull && !flagJson["medium"].isJsonObject) {
                                country.flag?.medium = flagJson["medium"].asString
                            }
                        }

                        // thumb
                        if (flagJson.has("thumb")) {
                            if (!flagJson["thumb"].isJsonNull && !flagJson["thumb"].isJsonObject) {
                                country.flag?.thumb = flagJson["thumb"].asString
                            }
                        }
                    }
                }

                country
            } else country
        } catch (e: Exception) {
            // Discards any fields already copied into country, so callers see either a full parse
            // or null.
            null
        }
    }
}
