/*
 * Represents a course category as a Parcelable that holds an id, a name, a highlight flag and a
 * view count. The Parcel constructor reads in the same order that writeToParcel writes. The boxed
 * fields go through writeValue and readValue, so null values survive the round trip.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonDeserializer

class CourseCategory() : Parcelable {
    var _id: String? = null
    var name: String? = null
    var highlight: Boolean? = null
    var viewCount: Int? = null

    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        name = parcel.readString()
        highlight = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        viewCount = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(name)
        parcel.writeValue(highlight)
        parcel.writeValue(viewCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseCategory> {
        override fun createFromParcel(parcel: Parcel): CourseCategory {
            return CourseCategory(parcel)
        }

        override fun newArray(size: Int): Array<CourseCategory?> {
            return arrayOfNulls(size)
        }

        /**
         * This is a var holding an id-only deserializer, which turns a bare JSON id string into a
         * category whose other fields are all null.
         */
        var deserializationById: JsonDeserializer<*> = CourseCategoryDeserializerById
    }
}
