/*
 * Carries a report through Android Parcels. The two-argument constructor fills only reason and
 * comment, leaving id, status, reporter and both timestamps null. Fields use one fixed order,
 * which the Parcel constructor must mirror from writeToParcel.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class Report() : Parcelable {
    var id: String? = null
    var status: String? = null
    var reporter: String? = null
    var comment: String? = null
    var reason: String? = null
    var createdAt: Long? = null
    var updatedAt: Long? = null

    constructor(reason: String?, comment: String?) : this() {
        this.reason = reason
        this.comment = comment
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        status = parcel.readString()
        reporter = parcel.readString()
        comment = parcel.readString()
        reason = parcel.readString()
        // Timestamps go through readValue, so a null written by writeValue comes back as null; as?
        // Long gives null for any other stored type.
        createdAt = parcel.readValue(Long::class.java.classLoader) as? Long
        updatedAt = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(status)
        parcel.writeString(reporter)
        parcel.writeString(comment)
        parcel.writeString(reason)
        parcel.writeValue(createdAt)
        parcel.writeValue(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Report> {
        override fun createFromParcel(parcel: Parcel): Report {
            return Report(parcel)
        }

        override fun newArray(size: Int): Array<Report?> {
            return arrayOfNulls(size)
        }
    }

}
