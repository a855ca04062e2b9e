/*
 * Holds one answer to a question, with answer text, a numeric evaluation, an opinion and a list of
 * several answers, and moves the first four of these through an Android Parcel. ListSubmit wraps a
 * list of these answers.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class SurveyAnswer() : Parcelable {
    var question: String? = null
    var answer: String? = null
    var evaluation: Int? = null
    var opinion: String? = null

    var multipleAnswers: ArrayList<String>? = null

    class ListSubmit() {
        var answers: ArrayList<SurveyAnswer>? = null

        constructor(answers: ArrayList<SurveyAnswer>?) : this() {
            this.answers = answers
        }
    }

    /**
     * Unlike the no-argument constructor, this one starts multipleAnswers as an empty list rather
     * than null, so callers can add to it at once.
     */
    constructor(question: String?) : this() {
        this.question = question
        multipleAnswers = ArrayList()
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Evaluation goes through
     * readValue, so a null written by writeValue comes back as null and not as 0.
     */
    constructor(parcel: Parcel) : this() {
        question = parcel.readString()
        answer = parcel.readString()
        evaluation = parcel.readValue(Int::class.java.classLoader) as? Int
        opinion = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(question)
        parcel.writeString(answer)
        parcel.writeValue(evaluation)
        parcel.writeString(opinion)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SurveyAnswer> {
        override fun createFromParcel(parcel: Parcel): SurveyAnswer {
            return SurveyAnswer(parcel)
        }

        override fun newArray(size: Int): Array<SurveyAnswer?> {
            return arrayOfNulls(size)
        }
    }

}
