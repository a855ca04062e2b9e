/*
 * Represents one answer choice of a survey question as a string id plus its text, both carried
 * through a Parcel. The id alone decides equality and hashing.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

import pt.talvenor.bravon.core.kit.helpers.UtilsHelper

class SurveyQuestionChoice() : Parcelable {
    var id: String? = null
    var choice: String? = null

    constructor(choice: String) : this() {
        // A text-only choice gets its id from UtilsHelper.generateRandomId.
        this.id = UtilsHelper.generateRandomId()
        this.choice = choice
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        choice = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(choice)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        // Compares ids only, so two choices with the same id but different text are equal, and so
        // are two choices whose ids are both null.
        return other is SurveyQuestionChoice && id == other.id
    }

    override fun hashCode(): Int {
        // Matches equals: a null id hashes to 0.
        return id?.hashCode() ?: 0
    }

    companion object CREATOR : Parcelable.Creator<SurveyQuestionChoice> {
        override fun createFromParcel(parcel: Parcel): SurveyQuestionChoice {
            return SurveyQuestionChoice(parcel)
        }

        override fun newArray(size: Int): Array<SurveyQuestionChoice?> {
            return arrayOfNulls(size)
        }
    }
}
