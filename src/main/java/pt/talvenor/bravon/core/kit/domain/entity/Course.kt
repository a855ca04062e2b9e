/*
 * Represents a course that moves between Android components through a Parcel and is built from
 * JSON by Gson deserializers that the companion exposes. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so the two must change together. Equality and
 * hashing look only at _id, so sets and maps treat two instances with the same id as one course
 * even if their other fields differ. The companion also acts as the Parcelable creator and holds
 * two deserializers: one builds a course from a bare id string, the other from a full object.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonDeserializer

class Course() : Parcelable {
    var _id: String? = null
    var category: String? = null
    var name: String? = null
    var summary: String? = null
    var description: String? = null
    var image: ImageServer? = null
    var imageSquare: ImageServer? = null
    var highlight: Boolean? = null
    var viewCount: Int? = null
    var level: Int? = null
    var hardSkills: ArrayList<HardSkills>? = null
    var duration: String? = null
    var progress: Float? = null
    var modules: Int? = null
    var status: String? = null //Status waiting | un_started | in_progress | finished
    var skillLevel: SkillLevel? = null
    var inAppProduct: InAppProduct? = null
    var purchaseStatus: String? = null
    var certificate: CourseCertificate? = null
    var gameId: String? = null
    var rewards: CourseRewards? = null

    /**
     * Leaves every field except _id null, the same shape that CourseDeserializerById produces.
     */
    constructor(_id: String) : this() {
        this._id = _id
    }

    /**
     * Each read must match the write at the same position in writeToParcel, because a mismatch
     * shifts every later value. The boxed nullable fields use readValue, so a null written by
     * writeValue comes back as null, and `as?` yields null instead of throwing if the stored type
     * differs.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        category = parcel.readString()
        name = parcel.readString()
        summary = parcel.readString()
        description = parcel.readString()
        image = parcel.readParcelable(ImageServer::class.java.classLoader)
        imageSquare = parcel.readParcelable(ImageServer::class.java.classLoader)
        highlight = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        viewCount = parcel.readValue(Int::class.java.classLoader) as? Int
        level = parcel.readValue(Int::class.java.classLoader) as? Int
        // Pairs with writeTypedList and uses the HardSkills companion as the creator, so a list
        // written as null comes back as null.
        hardSkills = parcel.createTypedArrayList(HardSkills)
        duration = parcel.readString()
        progress = parcel.readValue(Float::class.java.classLoader) as? Float
        modules = parcel.readValue(Int::class.java.classLoader) as? Int
        status = parcel.readString()
        skillLevel = parcel.readParcelable(SkillLevel::class.java.classLoader)
        inAppProduct = parcel.readParcelable(InAppProduct::class.java.classLoader)
        purchaseStatus = parcel.readString()
        certificate = parcel.readParcelable(CourseCertificate::class.java.classLoader)
        gameId = parcel.readString()
        rewards = parcel.readParcelable(CourseRewards::class.java.classLoader)
    }

    /**
     * Lists the string forms the raw status field can hold, but the status field itself stays a
     * plain String.
     */
    enum class Status(val status: String) {
        WAITING("waiting"),
        UN_STARTED("un_started"),
        IN_PROGRESS("in_progress"),
        FINISHED("finished")
    }

    /**
     * Lists the string forms "free", "unpaid" and "paid". No shown code converts a field to or
     * from this enum.
     */
    enum class PURCHASE_TYPE(val type: String) {
        FREE("free"),
        UNPAID("unpaid"),
        PAID("paid")
    }

    /**
     * Rounds to a whole number and appends a percent sign: 42.6f gives "43%". A null progress is
     * printed by the formatter as "null%".
     */
    fun getProgressAsString(): String {
        return "%.0f%%".format(progress)
    }

    /**
     * Joins the skill names with ", " and adds no separator after the last one: ["Java", "SQL"]
     * gives "Java, SQL". A null or empty list gives "", and a null name is appended as "null".
     */
    fun getSkillsAsString(): String {
        val orDefault = hardSkills ?: ArrayList()
        var returnStr = ""
        for (ranking in 0 until orDefault.size) {
            returnStr += if (ranking < orDefault.size - 1) orDefault[ranking].name + ", " else orDefault[ranking].name
        }
        return returnStr
    }

    /**
     * The companion must be named CREATOR because Android looks up the creator by that name. It
     * also holds the Gson deserializers.
     */
    companion object CREATOR : Parcelable.Creator<Course> {
        override fun createFromParcel(parcel: Parcel): Course {
            return Course(parcel)
        }

        override fun newArray(size: Int): Array<Course?> {
            return arrayOfNulls(size)
        }

        /**
         * This is a var, so the deserializer can be replaced at runtime. The default expects the
         * JSON element to be a bare id string.
         */
        var deserializationById: JsonDeserializer<*> = CourseDeserializerById

        var deserializationPopulated: JsonDeserializer<*> = CourseDeserializerPopulated
    }

    /**
     * Two courses that both have a null _id count as equal. hashCode maps a null _id to 0 to stay
     * consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        return other is Course && _id == other._id
    }

    override fun hashCode(): Int {
        return _id?.hashCode() ?: 0
    }

    /**
     * The order of these writes defines the parcel layout that the Parcel constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(category)
        parcel.writeString(name)
        parcel.writeString(summary)
        parcel.writeString(description)
        parcel.writeParcelable(image, flags)
        parcel.writeParcelable(imageSquare, flags)
        parcel.writeValue(highlight)
        parcel.writeValue(viewCount)
        parcel.writeValue(level)
        parcel.writeTypedList(hardSkills)
        parcel.writeString(duration)
        parcel.writeValue(progress)
        parcel.writeValue(modules)
        parcel.writeString(status)
        parcel.writeParcelable(skillLevel, flags)
        parcel.writeParcelable(inAppProduct, flags)
        parcel.writeString(purchaseStatus)
        parcel.writeParcelable(certificate, flags)
        parcel.writeString(gameId)
        parcel.writeParcelable(rewards, flags)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }
}
