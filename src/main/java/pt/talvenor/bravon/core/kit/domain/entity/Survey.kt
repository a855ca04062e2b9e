/*
 * Holds a survey with its questions and context, parcels it for Android components, and supplies a
 * Gson deserializer for surveys that arrive as a bare id. Parceling nests ImageServer,
 * SurveyQuestion and SurveyContext through their own parcel code, so their layouts are part of
 * this one. The companion serves both as the Parcel Creator and as the holder of that
 * deserializer.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonDeserializer

class Survey : Parcelable {

    var _id                 : String? = null
    var type                : String? = null
    var title               : String? = null
    var description         : String? = null
    var image               : ImageServer? = null
    var totalQuestions      : Int? = null
    /**
     * Empty by default. A null list is parceled as a -1 length and reads back as null.
     */
    var questions           : ArrayList<SurveyQuestion>? = ArrayList()
    var surveyContext       : SurveyContext? = null
    var totalSurveyContext  : Int? = null


    /**
     * Each constant pairs a numeric id with a string key; for example, EVENT is (14, "event").
     * Nothing in this class links the enum to the String type field.
     */
    enum class TYPE(val id: Int, val key: String){
        SURVEY      (9, "survey"),
        EVENT       (14, "event")
    }

    constructor()

    /**
     * Reads follow writeToParcel's order: four strings, image, totalQuestions, questions, surveyContext, then
     * totalSurveyContext.
     */
    constructor(parcel: Parcel) : this() {
        _id                 = parcel.readString()
        type                = parcel.readString()
        title               = parcel.readString()
        description         = parcel.readString()
        image               = parcel.readParcelable(ImageServer::class.java.classLoader)
        totalQuestions      = parcel.readValue(Int::class.java.classLoader) as? Int
        questions           = parcel.createTypedArrayList(SurveyQuestion)
        surveyContext       = parcel.readParcelable(SurveyContext::class.java.classLoader)
        totalSurveyContext  = parcel.readValue(Int::class.java.classLoader) as? Int

    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(type)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeParcelable(image, flags)
        parcel.writeValue(totalQuestions)
        parcel.writeTypedList(questions)
        parcel.writeParcelable(surveyContext, flags)
        parcel.writeValue(totalSurveyContext)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Survey> {

        /**
         * Defaults to SurveyIdDeserializer. Because it is a var on the companion, replacing it
         * changes the value for every caller that reads it.
         */
        var deserializationById : JsonDeserializer<*> = SurveyIdDeserializer

        override fun createFromParcel(parcel: Parcel): Survey {
            return Survey(parcel)
        }

        override fun newArray(size: Int): Array<Survey?> {
            return arrayOfNulls(size)
        }
    }

}
