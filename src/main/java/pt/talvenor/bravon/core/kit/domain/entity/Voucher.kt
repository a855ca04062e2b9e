/*
 * Holds one voucher record and moves it two ways: as a Parcelable between Android components, and
 * from a JSON element through a Gson deserializer kept on the companion. The Parcel constructor
 * reads fields in the same order that writeToParcel writes them, and CREATOR passes incoming
 * parcels to that constructor. The deserializer fills only name, info, logo and bgColor, so every
 * other field stays null.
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
 * Every field is nullable and starts as null, so a Voucher made with the empty constructor or from
 * sparse JSON carries nulls rather than defaults.
 */
class Voucher() : Parcelable {
    var id : String? = null
    var status : String? = null
    var owner : String? = null
    var game : Game? = null
    var name : String? = null
    var info : String? = null
    var code : String? = null
    var bgColor : String? = null
    var textColor : String? = null
    var logo : ImageServer? = null
    var partner : Partner? = null
    var expirationDate : Long? = null

    var deleted : Boolean? = null
    var createdAt : Long? = null
    var updatedAt : Long? = null

    var coins : Int? = null
    var money : Float? = null
    var currency : String? = null

    /**
     * Adding, removing or reordering a field here without the same change in writeToParcel shifts
     * every later read onto the wrong value.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        status = parcel.readString()
        owner = parcel.readString()
        game = parcel.readParcelable(Game::class.java.classLoader)
        name = parcel.readString()
        info = parcel.readString()
        code = parcel.readString()
        bgColor = parcel.readString()
        textColor = parcel.readString()
        logo = parcel.readParcelable(ImageServer::class.java.classLoader)
        partner = parcel.readParcelable(Partner::class.java.classLoader)
        // The boxed numeric and boolean fields use readValue, paired with writeValue, because that
        // pair stores a type tag, so a null comes back as null rather than 0 or false. The as?
        // cast turns a value of another type into null instead of throwing.
        expirationDate = parcel.readValue(Long::class.java.classLoader) as? Long
        deleted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        createdAt = parcel.readValue(Long::class.java.classLoader) as? Long
        updatedAt = parcel.readValue(Long::class.java.classLoader) as? Long
        coins = parcel.readValue(Int::class.java.classLoader) as? Int
        money = parcel.readValue(Float::class.java.classLoader) as? Float
        currency = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(status)
        parcel.writeString(owner)
        parcel.writeParcelable(game, flags)
        parcel.writeString(name)
        parcel.writeString(info)
        parcel.writeString(code)
        parcel.writeString(bgColor)
        parcel.writeString(textColor)
        parcel.writeParcelable(logo, flags)
        parcel.writeParcelable(partner, flags)
        parcel.writeValue(expirationDate)
        parcel.writeValue(deleted)
        parcel.writeValue(createdAt)
        parcel.writeValue(updatedAt)
        parcel.writeValue(coins)
        parcel.writeValue(money)
        parcel.writeString(currency)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Voucher> {
        override fun createFromParcel(parcel: Parcel): Voucher {
            return Voucher(parcel)
        }

        override fun newArray(size: Int): Array<Voucher?> {
            return arrayOfNulls(size)
        }

        /**
         * A JSON null gives back an empty Voucher with all fields null, not a null result. Any
         * exception while reading is caught and makes the whole result null, for example a logo
         * given as a string, where asJsonObject fails.
         */
        var deserializationItem: JsonDeserializer<*> = JsonDeserializer<Voucher>{ json: JsonElement, typeOfT: Type, context: JsonDeserializationContext ->
            var voucherResponse: Voucher? = Voucher()
            try {
                if (!json.isJsonNull) {
                    val jsonObject = json.asJsonObject

                    // A string field is copied only when its key exists, is not JSON null and is
                    // not a nested object. For example, {"name":"Gift","info":null} sets name to
                    // "Gift" and leaves info null.
                    if ((jsonObject.has("name") && !jsonObject.get("name").isJsonNull) && !jsonObject.get("name").isJsonObject)
                        voucherResponse?.name = jsonObject.get("name").asString
                    if ((jsonObject.has("info") && !jsonObject.get("info").isJsonNull) && !jsonObject.get("info").isJsonObject)
                        voucherResponse?.info = jsonObject.get("info").asString
                    // A present, non-null logo always creates a new ImageServer, even when none of
                    // url, medium or thumb is set, so logo can be non-null while all three are
                    // null.
                    if ((jsonObject.has("logo") && !jsonObject.get("logo").isJsonNull)) {
                        val jsonLogoObject = jsonObject.get("logo").asJsonObject
                        voucherResponse?.logo = ImageServer()
                        if ((jsonLogoObject.has("url") && !jsonLogoObject.get("url").isJsonNull) && !jsonLogoObject.get("url").isJsonObject)
                            voucherResponse?.logo?.url = jsonLogoObject.get("url").asString
                        if ((jsonLogoObject.has("medium") && !jsonLogoObject.get("medium").isJsonNull) && !jsonLogoObject.get("medium").isJsonObject)
                            voucherResponse?.logo?.medium = jsonLogoObject.get("medium").asString
                        if ((jsonLogoObject.has("thumb") && !jsonLogoObject.get("thumb").isJsonNull) && !jsonLogoObject.get("thumb").isJsonObject)
                            voucherResponse?.logo?.thumb = jsonLogoObject.get("thumb").asString
                    }
                    if ((jsonObject.has("bgColor") && !jsonObject.get("bgColor").isJsonNull) && !jsonObject.get("bgColor").isJsonObject)
                        voucherResponse?.bgColor = jsonObject.get("bgColor").asString

                    if ((jsonObject.has("bgColor") && !jsonObject.get("bgColor").isJsonNull) && !jsonObject.get("bgColor").isJsonObject)
                        voucherResponse?.bgColor = jsonObject.get("bgColor").asString

                }
            } catch (e: Exception){
                voucherResponse = null
            }
            voucherResponse
        }
    }
}
