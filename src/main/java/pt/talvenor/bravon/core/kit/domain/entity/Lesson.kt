/*
 * Holds one lesson's data as mutable, nullable fields and makes it Parcelable so it can travel in
 * Android Bundles and Intents. writeToParcel writes every field in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two must change
 * together. The nested TYPE and STATUS enums pair a numeric id with a string key. Nothing in this
 * class maps the type or status strings onto them.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class Lesson() : Parcelable {

    var _id: String? = null
    var module: String? = null
    var type: String? = null
    var name: String? = null
    var description: String? = null
    var preview: ImageServer? = null
    var video: Video? = null
    var pdf: File? = null
    var youtube: YoutubeVideo? = null
    var pos: Int? = null
    var level: Int? = null
    var duration: Double? = null
    var questions: Int? = null
    var status: String? = null
    var congrats: Boolean? = null
    // tag for delete
    var deleted: Boolean? = null
    var images: ArrayList<ImageServer>? = null
    /**
     * Unlike the nullable counters above, numLesson and numQuiz default to 0 and are never null,
     * which lets the Parcel constructor cast them with a plain as.
     */
    var numLesson: Int = 0
    var numQuiz: Int = 0
    // webinar
    var webinar: LessonWebinar? = null

    /**
     * Reads twenty fields in exactly the order writeToParcel writes them. A swapped or missing
     * read misaligns every value after it.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        module = parcel.readString()
        type = parcel.readString()
        name = parcel.readString()
        description = parcel.readString()
        preview = parcel.readParcelable(ImageServer::class.java.classLoader)
        video = parcel.readParcelable(Video::class.java.classLoader)
        pdf = parcel.readParcelable(File::class.java.classLoader)
        youtube = parcel.readParcelable(YoutubeVideo::class.java.classLoader)
        // readValue returns the boxed value that writeValue stored, or null when null was written,
        // and as? keeps that null instead of throwing.
        pos = parcel.readValue(Int::class.java.classLoader) as? Int
        level = parcel.readValue(Int::class.java.classLoader) as? Int
        duration = parcel.readValue(Double::class.java.classLoader) as? Double
        questions = parcel.readValue(Int::class.java.classLoader) as? Int
        status = parcel.readString()
        congrats = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        deleted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        // Returns null when writeTypedList was given a null list, so images stays null rather than
        // becoming an empty list.
        images = parcel.createTypedArrayList(ImageServer.CREATOR)
        numLesson = parcel.readValue(Int::class.java.classLoader) as Int
        numQuiz = parcel.readValue(Int::class.java.classLoader) as Int
        webinar = parcel.readParcelable(LessonWebinar::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(module)
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeParcelable(preview, flags)
        parcel.writeParcelable(video, flags)
        parcel.writeParcelable(pdf, flags)
        parcel.writeParcelable(youtube, flags)
        parcel.writeValue(pos)
        parcel.writeValue(level)
        parcel.writeValue(duration)
        parcel.writeValue(questions)
        parcel.writeString(status)
        parcel.writeValue(congrats)
        parcel.writeValue(deleted)
        parcel.writeTypedList(images)
        parcel.writeValue(numLesson)
        parcel.writeValue(numQuiz)
        parcel.writeParcelable(webinar, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Kotlin exposes this companion as the static CREATOR field that Android looks up to rebuild a
     * Lesson from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Lesson> {
        override fun createFromParcel(parcel: Parcel): Lesson {
            return Lesson(parcel)
        }

        override fun newArray(size: Int): Array<Lesson?> {
            return arrayOfNulls(size)
        }
    }

    enum class TYPE(val id: Int, val key: String) {
        VIDEO(0, "video"),
        PDF(1, "pdf"),
        IMAGES(2, "images"),
        QUIZ(3, "quiz"),
        YOUTUBE(4, "youtube"),
        WEBINAR(5, "webinar"),
        ZOOM(6, "zoom")
    }

    enum class STATUS(val id: Int, val key: String) {
        DONE(0, "done"),
        LOCKED(1, "locked"),
        UNLOCKED(2, "unlocked")
    }

}
