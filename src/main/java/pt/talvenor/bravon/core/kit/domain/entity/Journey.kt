/*
 * Holds one journey with its steps, counters, progress, image and in-app product, and moves it
 * between Android components as a Parcel. writeToParcel and the Parcel constructor are a pair that
 * must handle the fields in exactly the same order. Nested steps, image and product go through
 * their own Parcelable code. Identity rests on _id alone, and a Gson deserializer can build an
 * id-only stub from a bare id string.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class Journey() : Parcelable {
    var _id: String? = null
    var title: String? = null
    var description: String? = null
    var summary: String? = null
    var motivation: String? = null
    var journeyDefault: Boolean? = null
    var isDefault: Boolean? = null
    var isFinished: Boolean? = null
    var finishedDate: Long? = null
    var status: String? = null
    /**
     * Starts as an empty list, so a new or id-only Journey has no null steps, but the Parcel
     * constructor sets it to null if null was written.
     */
    var steps: ArrayList<JourneyStep>? = ArrayList()
    var totalUsers: Int? = null
    var totalFinished: Int? = null
    var progress: Float? = null
    var isSequential: Boolean? = null
    var image: ImageServer? = null
    var inAppProduct: InAppProduct? = null
    var purchaseStatus: String? = null
    var language: String? = null

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<Journey> {

        // Builds a Journey that only carries the id given as a plain JSON string
        var deserializationById: JsonDeserializer<*> = JsonDeserializer<Journey> { json: JsonElement, _: Type?, _: JsonDeserializationContext? ->
            val journey = Journey()
            // asString needs a JSON primitive, and an object or array here makes Gson throw; every
            // other property keeps its default.
            journey._id = json.asString

            journey
        }

        override fun createFromParcel(parcel: Parcel): Journey {
            return Journey(parcel)
        }

        override fun newArray(size: Int): Array<Journey?> {
            return arrayOfNulls(size)
        }

    }

    /**
     * Mirrors writeToParcel step for step, so adding or reordering a field on one side only shifts
     * every later read. Nullable boxed values use readValue so a written null comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        title = parcel.readString()
        description = parcel.readString()
        summary = parcel.readString()
        motivation = parcel.readString()
        journeyDefault = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isDefault = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isFinished = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        finishedDate = parcel.readValue(Long::class.java.classLoader) as? Long
        status = parcel.readString()
        steps = parcel.createTypedArrayList(JourneyStep.CREATOR)
        totalUsers = parcel.readValue(Int::class.java.classLoader) as? Int
        totalFinished = parcel.readValue(Int::class.java.classLoader) as? Int
        progress = parcel.readValue(Float::class.java.classLoader) as? Float
        isSequential = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        image = parcel.readParcelable(ImageServer::class.java.classLoader)
        inAppProduct = parcel.readParcelable(InAppProduct::class.java.classLoader)
        purchaseStatus = parcel.readString()
        language = parcel.readString()
    }

    enum class STATUS(val key: String) {
        UN_STARTED("un_started"),
        IN_PROGRESS("in_progress"),
        FINISHED("finished")
    }

    enum class PURCHASE_TYPE(val type: String) {
        FREE("free"),
        UNPAID("unpaid"),
        PAID("paid")
    }

    fun getProgressAsString(): String {
        // Rounds half up to a whole number and does not scale: progress 42.5 gives "43%", and 0.5
        // gives "1%", not "50%".
        return String.format("%.0f%%", progress)
    }

    override fun equals(other: Any?): Boolean {
        // Only _id counts, so copies with different titles or progress are equal, as are two
        // Journeys that both lack an id; hashCode follows the same rule.
        val that = other as? Journey ?: return false
        return this._id == that._id
    }

    override fun hashCode(): Int {
        return this._id?.hashCode() ?: 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(summary)
        parcel.writeString(motivation)
        parcel.writeValue(journeyDefault)
        parcel.writeValue(isDefault)
        parcel.writeValue(isFinished)
        parcel.writeValue(finishedDate)
        parcel.writeString(status)
        parcel.writeTypedList(steps)
        parcel.writeValue(totalUsers)
        parcel.writeValue(totalFinished)
        parcel.writeValue(progress)
        parcel.writeValue(isSequential)
        parcel.writeParcelable(image, flags)
        parcel.writeParcelable(inAppProduct, flags)
        parcel.writeString(purchaseStatus)
        parcel.writeString(language)
    }

    override fun describeContents(): Int {
        return 0
    }

}
