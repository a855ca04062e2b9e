/*
 * Gathers language, experience and preference fields into one Parcelable. Lists go through typed
 * or string-list Parcel calls, nullable numbers and flags through writeValue, and text through
 * writeString. The Parcel constructor reads all twelve fields in exactly the order writeToParcel
 * writes them, so a new field must go at the same spot in both.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class SoftSkills() : Parcelable {
    var languages: ArrayList<Language>? = null
    var experienceTime: Int? = null
    var experienceDomain: ArrayList<String>? = null
    var mobileAbroad: Boolean? = null
    var workTime: String? = null
    var vehicle: String? = null
    var qualities: String? = null
    var backwards: String? = null
    var careerWishes: String? = null
    var others: String? = null
    var positiveSkills: ArrayList<String>? = null
    var negativeSkills: ArrayList<String>? = null

    constructor(parcel: Parcel) : this() {
        // Languages are rebuilt with Language.CREATOR, so they must have been written by
        // writeTypedList. A null list written there reads back as null, not empty.
        languages = parcel.createTypedArrayList(Language.CREATOR)
        experienceTime = parcel.readValue(Int::class.java.classLoader) as? Int
        experienceDomain = parcel.createStringArrayList()
        // readValue keeps an unset mobileAbroad as null rather than false.
        mobileAbroad = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        workTime = parcel.readString()
        vehicle = parcel.readString()
        qualities = parcel.readString()
        backwards = parcel.readString()
        careerWishes = parcel.readString()
        others = parcel.readString()
        positiveSkills = parcel.createStringArrayList()
        negativeSkills = parcel.createStringArrayList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(languages)
        parcel.writeValue(experienceTime)
        parcel.writeStringList(experienceDomain)
        parcel.writeValue(mobileAbroad)
        parcel.writeString(workTime)
        parcel.writeString(vehicle)
        parcel.writeString(qualities)
        parcel.writeString(backwards)
        parcel.writeString(careerWishes)
        parcel.writeString(others)
        parcel.writeStringList(positiveSkills)
        parcel.writeStringList(negativeSkills)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SoftSkills> {
        override fun createFromParcel(parcel: Parcel): SoftSkills {
            return SoftSkills(parcel)
        }

        override fun newArray(size: Int): Array<SoftSkills?> {
            return arrayOfNulls(size)
        }
    }

}
