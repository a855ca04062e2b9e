/*
 * Holds one selectable quiz answer: an id, the display text and an optional correctness flag,
 * parcelled in the order id, name, isCorrect.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class QuizAnswer() : Parcelable {
    var id: String? = null
    var name: String? = null
    var isCorrect: Boolean? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        // A boxed Boolean read with readValue, so an unknown correctness stays null; the JSON
        // deserializer in QuizQuestion never sets this flag.
        isCorrect = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeValue(isCorrect)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuizAnswer> {
        override fun createFromParcel(parcel: Parcel): QuizAnswer {
            return QuizAnswer(parcel)
        }

        override fun newArray(size: Int): Array<QuizAnswer?> {
            return arrayOfNulls(size)
        }
    }
}
