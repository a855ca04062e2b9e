/*
 * Holds one course module's data as nullable, mutable fields and makes it Parcelable for passing
 * through Android Bundles and Intents. writeToParcel and the Parcel constructor handle the fifteen
 * fields in the same fixed order, and CREATOR rebuilds instances from a Parcel. The nested STATUS,
 * TYPE and LEVEL enums pair an id with a string key but are not applied to the fields here.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class LessonModule() : Parcelable {

    var _id: String? = null
    var type: String? = null
    var course: String? = null
    var name: String? = null
    var description: String? = null
    var image: ImageServer? = null
    var pos: Int? = null
    var level: Int? = null
    var status: String? = null
    var lessons: Int? = null
    var progress: Double? = null
    var duration: Double? = null
    // tag for delete
    var deleted: Boolean? = null
    var lastModule: Boolean = false
    var certificate: CourseCertificate? = null

    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        type = parcel.readString()
        course = parcel.readString()
        name = parcel.readString()
        description = parcel.readString()
        image = parcel.readParcelable(ImageServer::class.java.classLoader)
        pos = parcel.readValue(Int::class.java.classLoader) as? Int
        level = parcel.readValue(Int::class.java.classLoader) as? Int
        status = parcel.readString()
        lessons = parcel.readValue(Int::class.java.classLoader) as? Int
        progress = parcel.readValue(Double::class.java.classLoader) as? Double
        duration = parcel.readValue(Double::class.java.classLoader) as? Double
        deleted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        // The plain as cast holds because writeToParcel always writes lastModule as a non-null
        // Boolean. The nullable fields use as? so that a written null comes back as null.
        lastModule = parcel.readValue(Boolean::class.java.classLoader) as Boolean
        certificate = parcel.readParcelable(CourseCertificate::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(type)
        parcel.writeString(course)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeParcelable(image, flags)
        parcel.writeValue(pos)
        parcel.writeValue(level)
        parcel.writeString(status)
        parcel.writeValue(lessons)
        parcel.writeValue(progress)
        parcel.writeValue(duration)
        parcel.writeValue(deleted)
        parcel.writeValue(lastModule)
        parcel.writeParcelable(certificate, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Kotlin exposes this companion as the static CREATOR field that Android looks up to rebuild a
     * LessonModule from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<LessonModule> {
        override fun createFromParcel(parcel: Parcel): LessonModule {
            return LessonModule(parcel)
        }

        override fun newArray(size: Int): Array<LessonModule?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Extends the three lesson states with IN_PROGRESS and REWARD.
     */
    enum class STATUS(val id: Int, val key: String) {
        DONE(0, "done"),
        LOCKED(1, "locked"),
        UNLOCKED(2, "unlocked"),
        IN_PROGRESS(3, "in_progress"),
        REWARD(4, "reward")
    }

    enum class TYPE(val id: Int, val key: String) {
        LESSONS(0, "lessons"),
        TROPHY(1, "trophy"),
        CERTIFICATE(2, "certificate")
    }

    /**
     * LEVEL ids start at 1, while the ids of the other enums here start at 0.
     */
    enum class LEVEL(val id: Int, val key: String) {
        PROFESSIONAL(1, "Professional"),
        MASTER(2, "Master"),
        EXPERT(3, "Expert"),
        GURU(4, "Guru")
    }

}
