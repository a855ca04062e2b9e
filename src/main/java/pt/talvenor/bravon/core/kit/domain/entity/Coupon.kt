/*
 * Coupon is a mutable record that Android components can pass around as a Parcelable, and that
 * Gson can build from JSON. The Parcel constructor and writeToParcel must handle the fields in the
 * same order, and CREATOR connects that constructor to the Parcelable machinery. The JSON
 * deserializer fills only name, info and image and leaves every other field null.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonDeserializer
import com.google.gson.JsonObject

class Coupon() : Parcelable {

    var _id: String? = null
    var status: String? = null
    var owner: String? = null
    var name: String? = null
    var game: Game? = null
    var info: String? = null
    var code: String? = null
    var image: ImageServer? = null
    var expirationDate: Long? = null
    var deleted: Boolean? = null
    var createdAt: Long? = null
    var updatedAt: Long? = null

    /**
     * Fields are read in exactly the order writeToParcel writes them, so adding or moving a field
     * in one place without the other shifts every later read.
     */
    constructor(parcel: Parcel) : this() {
        this._id = parcel.readString()
        this.status = parcel.readString()
        this.owner = parcel.readString()
        this.name = parcel.readString()
        this.game = parcel.readParcelable(Game::class.java.classLoader)
        this.info = parcel.readString()
        this.code = parcel.readString()
        this.image = parcel.readParcelable(ImageServer::class.java.classLoader)
        // readValue returns the boxed value written by writeValue, so a null stays null, and the
        // safe cast also gives null if the stored type is not Long.
        this.expirationDate = parcel.readValue(java.lang.Long.TYPE.classLoader) as? Long
        this.deleted = parcel.readValue(java.lang.Boolean.TYPE.classLoader) as? Boolean
        this.createdAt = parcel.readValue(java.lang.Long.TYPE.classLoader) as? Long
        this.updatedAt = parcel.readValue(java.lang.Long.TYPE.classLoader) as? Long
    }


    companion object CREATOR : Parcelable.Creator<Coupon> {

        override fun createFromParcel(parcel: Parcel): Coupon {
            return Coupon(parcel)
        }

        override fun newArray(size: Int): Array<Coupon?> {
            return arrayOfNulls(size)
        }

        // Reads name, info and image; any malformed input yields null
        var deserializationItem: JsonDeserializer<*> = JsonDeserializer<Coupon> { json, _, _ ->

            val coupon = Coupon()

            try {

                // A JSON null or empty text gives an empty Coupon rather than null.
                if (json.isJsonNull || json.toString() == "") {
                    return@JsonDeserializer coupon
                }

                // For an array or a primitive, asJsonObject throws, and the catch below turns that
                // into a null result.
                val jsonObject = json.asJsonObject

                // Only non-null, non-object values are read, so a number such as 5 is stored as
                // the text "5".
                if ((jsonObject.has("name")) && (!jsonObject["name"].isJsonNull) && (!jsonObject["name"].isJsonObject)) {
                    coupon.name = jsonObject["name"].asString
                }

                if ((jsonObject.has("info")) && (!jsonObject["info"].isJsonNull) && (!jsonObject["info"].isJsonObject)) {
                    coupon.info = jsonObject["info"].asString
                }

                // Any non-null image must be an object, and an ImageServer is created even when it
                // has none of url, medium or thumb.
                if ((jsonObject.has("image")) && (!jsonObject["image"].isJsonNull)) {

                    val json: JsonObject = jsonObject["image"].asJsonObject

                    coupon.image = ImageServer()

                    if ((json.has("url")) && (!json["url"].isJsonNull) && (!json["url"].isJsonObject)) {
                        coupon.image?.url = json["url"].asString
                    }

                    if ((json.has("medium")) && (!json["medium"].isJsonNull) && (!json["medium"].isJsonObject)) {
                        coupon.image?.medium = json["medium"].asString
                    }

                    if ((json.has("thumb")) && (!json["thumb"].isJsonNull) && (!json["thumb"].isJsonObject)) {
                        coupon.image?.thumb = json["thumb"].asString
                    }
                }

            } catch (e: Exception) {
                // Any exception discards the partly filled coupon.
                return@JsonDeserializer null
            }

            coupon
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(status)
        parcel.writeString(owner)
        parcel.writeString(name)
        parcel.writeParcelable(game, flags)
        parcel.writeString(info)
        parcel.writeString(code)
        parcel.writeParcelable(image, flags)
        // writeValue tags each value with its type, so null values survive the round trip.
        parcel.writeValue(expirationDate)
        parcel.writeValue(deleted)
        parcel.writeValue(createdAt)
        parcel.writeValue(updatedAt)
    }

    /**
     * Returning 0 means the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
