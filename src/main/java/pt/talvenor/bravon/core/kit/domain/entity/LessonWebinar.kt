/*
 * Describes a webinar slot by id, url, start time and duration, and makes it Parcelable so it can
 * be passed in Bundles. It also works out from the current clock whether the webinar has not
 * started, is running or has finished.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

import java.util.Date

class LessonWebinar() : Parcelable {

    var id: String? = null
    var url: String? = null
    var startDate: Long? = null
    var duration: Long? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        url = parcel.readString()
        startDate = parcel.readValue(Long::class.java.classLoader) as? Long
        duration = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    /**
     * Computed on each read and not parcelled. startDate and duration are taken as milliseconds,
     * the end is exclusive and a missing value counts as 0. For example, startDate 1000 and
     * duration 500 give ON_GOING at 1200 and FINISHED at 1500.
     */
    val status: STATUS
        get() {
            val now = Date()
            val start = Date(startDate ?: 0L)
            val end = Date((startDate ?: 0L) + (duration ?: 0L))
            return if (now.time < start.time) STATUS.UN_STARTED
            else if (now.time >= start.time && now.time < end.time) STATUS.ON_GOING
            else STATUS.FINISHED
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(url)
        parcel.writeValue(startDate)
        parcel.writeValue(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LessonWebinar> {
        override fun createFromParcel(parcel: Parcel): LessonWebinar {
            return LessonWebinar(parcel)
        }

        override fun newArray(size: Int): Array<LessonWebinar?> {
            return arrayOfNulls(size)
        }
    }

    enum class STATUS(val key: String) {
        UN_STARTED("un_started"),
        ON_GOING("ongoing"),
        FINISHED("finished")
    }

}
