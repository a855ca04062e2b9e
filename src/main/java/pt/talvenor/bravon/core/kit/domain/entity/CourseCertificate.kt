/*
 * Lets a course certificate be written to and rebuilt from a Parcel. The Parcel constructor reads
 * the four fields back in the same order that writeToParcel writes them: id, course, image,
 * isActive. CREATOR builds each instance through that constructor.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A course certificate: its image and the course it was earned on.
 */
class CourseCertificate() : Parcelable {
    var _id: String? = null
    var course: Course? = null
    var image: ImageServer? = null
    var isActive: Boolean? = null

    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        // writeParcelable also stores the class name, so a null course or image comes back as
        // null. The field's own class loader lets the nested class be found.
        course = parcel.readParcelable(Course::class.java.classLoader)
        image = parcel.readParcelable(ImageServer::class.java.classLoader)
        // writeValue tags the Boolean with its type, so a null isActive survives the round trip.
        // The safe cast turns any other value into null rather than throwing.
        isActive = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeParcelable(course, flags)
        parcel.writeParcelable(image, flags)
        parcel.writeValue(isActive)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseCertificate> {
        override fun createFromParcel(parcel: Parcel): CourseCertificate {
            return CourseCertificate(parcel)
        }

        override fun newArray(size: Int): Array<CourseCertificate?> {
            return arrayOfNulls(size)
        }
    }
}
