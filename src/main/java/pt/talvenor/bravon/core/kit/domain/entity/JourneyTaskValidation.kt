/*
 * Records one task validation for a journey step, with its owner, done flag, taskStatus string and
 * creation time, and passes it through a Parcel. Unlike JourneyStep, it embeds full Journey,
 * JourneyStep and User objects. Parcelling it therefore also writes each of those through its own
 * writeToParcel.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class JourneyTaskValidation() : Parcelable {
    var _id: String? = null
    var journey: Journey? = null
    var journeyStep: JourneyStep? = null
    var owner: User? = null
    var isDone: Boolean? = null
    var taskStatus: String? = null
    var createdAt: Long? = null

    enum class STATUS(val stat: String) {
        PENDING("pending"),
        APPROVED("approved"),
        REJECTED("rejected")
    }

    /**
     * Must read in the order writeToParcel writes. A null nested object comes back null, and
     * readValue keeps isDone and createdAt null when they were null.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        journey = parcel.readParcelable(Journey::class.java.classLoader)
        journeyStep = parcel.readParcelable(JourneyStep::class.java.classLoader)
        owner = parcel.readParcelable(User::class.java.classLoader)
        isDone = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        taskStatus = parcel.readString()
        createdAt = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeParcelable(journey, flags)
        parcel.writeParcelable(journeyStep, flags)
        parcel.writeParcelable(owner, flags)
        parcel.writeValue(isDone)
        parcel.writeString(taskStatus)
        parcel.writeValue(createdAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JourneyTaskValidation> {
        override fun createFromParcel(parcel: Parcel): JourneyTaskValidation {
            return JourneyTaskValidation(parcel)
        }

        override fun newArray(size: Int): Array<JourneyTaskValidation?> {
            return arrayOfNulls(size)
        }
    }
}
