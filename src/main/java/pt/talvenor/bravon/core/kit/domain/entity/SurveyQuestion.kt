/*
 * Holds one survey question and moves it between Android components through Parcel, and to and
 * from JSON through the Gson adapters kept in the companion object. The parcel constructor reads
 * the scalar fields and the image in the same order that writeToParcel writes them, so the two
 * must change together. serializationJson builds the outgoing JSON from type, question and
 * whichever optional parts are set. deserialization reads each known key on its own, so one
 * malformed field is logged and skipped without losing the rest. The TYPE enum pairs each question
 * kind with a numeric id and a string key.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializer
import com.google.gson.JsonObject
import com.google.gson.JsonSerializer

class SurveyQuestion() : Parcelable {
    /**
     * _id and survey are filled only from JSON or a Parcel, because serializationJson never writes
     * them.
     */
    var _id: String? = null
    var survey: String? = null
    var type: String? = null
    var question: String? = null
    var hint: String? = null
    var evaluationMax: Int? = null
    var image: ImageServer? = null
    var choices: ArrayList<SurveyQuestionChoice>? = null
    var options: ArrayList<SurveyQuestionOption>? = null

    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        survey = parcel.readString()
        type = parcel.readString()
        question = parcel.readString()
        hint = parcel.readString()
        evaluationMax = parcel.readValue(Int::class.java.classLoader) as? Int
        image = parcel.readParcelable(ImageServer::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(survey)
        parcel.writeString(type)
        parcel.writeString(question)
        parcel.writeString(hint)
        // writeValue rather than writeInt, so that a null evaluationMax survives the round trip as
        // null.
        parcel.writeValue(evaluationMax)
        parcel.writeParcelable(image, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SurveyQuestion> {
        override fun createFromParcel(parcel: Parcel): SurveyQuestion {
            return SurveyQuestion(parcel)
        }

        override fun newArray(size: Int): Array<SurveyQuestion?> {
            return arrayOfNulls(size)
        }

        /**
         * type and question are added every time, and the remaining fields only when they are
         * non-null.
         */
        var serializationJson: JsonSerializer<SurveyQuestion> = JsonSerializer { src, _, context ->
            val json = JsonObject()
            json.addProperty("type", src.type)
            json.addProperty("question", src.question)
            if (src.hint != null) json.addProperty("hint", src.hint)
            if (src.evaluationMax != null) json.addProperty("evaluationMax", src.evaluationMax)
            if (src.image != null) {
                val jsonImage = JsonObject()
                // Only url, medium and thumb of the image are copied into the outgoing object.
                jsonImage.addProperty("url", src.image?.url)
                jsonImage.addProperty("medium", src.image?.medium)
                jsonImage.addProperty("thumb", src.image?.thumb)
                json.add("image", jsonImage)
            }
            // Choices are written as an object keyed by choice id
            if (src.choices != null) {
                val jsonChoices = JsonObject()
                // A choice with id "a1" and text "Yes" becomes "a1": "Yes", and a repeated id
                // overwrites the earlier entry in the object.
                for (choice in src.choices ?: arrayListOf()) jsonChoices.addProperty(choice.id, choice.choice)
                json.add("choices", jsonChoices)
            }
            if (src.options != null) {
                // Each option is written as an object holding only its text, so option ids are not
                // sent.
                val jsonOptions = JsonArray()
                for (option in src.options ?: arrayListOf()) {
                    val jsonOption = JsonObject()
                    jsonOption.addProperty("option", option.option)
                    jsonOptions.add(jsonOption)
                }
                json.add("options", jsonOptions)
            }
            json
        }

        /**
         * Each field has its own try block, so a value of the wrong shape, such as
         * "evaluationMax": "ten", only prints a stack trace and leaves that one field null.
         */
        var deserialization: JsonDeserializer<*> = JsonDeserializer { json, _, context ->
            val question = SurveyQuestion()

            val jsonObject = json.asJsonObject
            if (jsonObject.has("_id")) {
                try {
                    question._id = jsonObject["_id"].asString
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            if (jsonObject.has("survey")) {
                try {
                    question.survey = jsonObject["survey"].asString
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            if (jsonObject.has("type")) {
                try {
                    question.type = jsonObject["type"].asString
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            if (jsonObject.has("question")) {
                try {
                    question.question = jsonObject["question"].asString
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            if (jsonObject.has("hint")) {
                try {
                    question.hint = jsonObject["hint"].asString
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            if (jsonObject.has("evaluationMax")) {
                try {
                    question.evaluationMax = jsonObject["evaluationMax"].asInt
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            if (jsonObject.has("image")) {
                try {
                    // Delegating to the context lets whichever adapter is registered for
                    // ImageServer build the image.
                    question.image = context.deserialize(jsonObject["image"].asJsonObject, ImageServer::class.java)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            // Choices arrive as an object mapping choice id to choice text
            question.choices = arrayListOf()
            // choices and options are set to empty lists before reading, so a question parsed from
            // JSON never has them null, and an absent or JSON-null "choices" leaves the list
            // empty.
            if (jsonObject.has("choices") && !jsonObject["choices"].isJsonNull) {
                val jsonChoices = jsonObject["choices"].asJsonObject
                // Each entry becomes one choice, so {"a1": "Yes"} gives id "a1" and text "Yes", in
                // the object's order; this loop has no try block.
                jsonChoices.entrySet().forEach {
                    val choice = SurveyQuestionChoice()
                    choice.id = it.key
                    choice.choice = it.value.asString

                    question.choices?.add(choice)
                }
            }
            question.options = arrayListOf()
            // If an element fails part way through, the options already added before it stay in
            // the list.
            if (jsonObject.has("options")) {
                try {
                    val jsonOptions = jsonObject["options"].asJsonArray
                    for (jsonElement in jsonOptions) {
                        // Each element is built by whatever adapter the context holds for
                        // SurveyQuestionOption.
                        question.options?.add(context.deserialize(jsonElement, SurveyQuestionOption::class.java))
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            question
        }
    }

    enum class TYPE(val id: Int, val key: String) {
        CHOICE(0, "choice"),
        OPTIONS(1, "options"),
        EVALUATION(2, "evaluation"),
        OPINION(3, "opinion"),
        MULTIPLE_ANSWERS(4, "multiple_answers"),
    }
}
