/*
 * Represents one selectable option of a survey question, with an optional _id and its text carried
 * through a Parcel. Equality and hashing depend only on _id.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class SurveyQuestionOption() : Parcelable {
    var _id: String? = null
    var option: String? = null

    constructor(option: String) : this() {
        // _id stays null here, so every option built this way is equal to every other until an id
        // is set.
        this.option = option
    }

    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        option = parcel.readString()
    }

    override fun equals(other: Any?): Boolean {
        if (other !is SurveyQuestionOption) return false
        // Text is ignored, so options with the same _id but different text count as the same
        // option.
        return _id == other._id
    }

    override fun hashCode(): Int {
        return _id?.hashCode() ?: 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(option)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SurveyQuestionOption> {
        override fun createFromParcel(parcel: Parcel): SurveyQuestionOption {
            return SurveyQuestionOption(parcel)
        }

        override fun newArray(size: Int): Array<SurveyQuestionOption?> {
            return arrayOfNulls(size)
        }
    }
}
