/*
 * Represents one quiz question with its lesson, image, question text, answer choices, the correct
 * and user answers and a status string, and builds it either from a Parcel or from JSON.
 * Parcelling writes the scalar fields first and the answers list last, so the Parcel constructor
 * must read them in that same order. The companion's Gson deserializer builds the object by hand
 * because the answers arrive as a JSON object keyed by answer id, not as an array.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.util.Collections

class QuizQuestion() : Parcelable {
    var _id: String? = null
    var lesson: String? = null
    var image: ImageServer? = null
    /**
     * Starts as an empty list for objects built with the no-arg constructor; both the Parcel
     * constructor and the deserializer replace it.
     */
    var answers: ArrayList<QuizAnswer>? = ArrayList<QuizAnswer>()
    var question: String? = null
    var correctAnswer: String? = null
    var userAnswer: String? = null
    var status: String? = null

    /**
     * Pairs a number with a lowercase key. The status property stays a plain String, and nothing
     * here converts it to this enum.
     */
    enum class STATUS(val id: Int, val key: String) {
        CORRECT(0, "correct"), INCORRECT(1, "incorrect"), NOT_ANSWERED(2, "not_answered");
    }

    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        lesson = parcel.readString()
        image = parcel.readParcelable(ImageServer::class.java.classLoader)
        question = parcel.readString()
        correctAnswer = parcel.readString()
        userAnswer = parcel.readString()
        status = parcel.readString()
        // createTypedArrayList returns null when a null list was written, so answers can be null
        // after unparcelling even though it defaults to empty.
        answers = parcel.createTypedArrayList(QuizAnswer)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(lesson)
        parcel.writeParcelable(image, flags)
        parcel.writeString(question)
        parcel.writeString(correctAnswer)
        parcel.writeString(userAnswer)
        parcel.writeString(status)
        parcel.writeTypedList(answers)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuizQuestion> {
        // Gson deserializer: "answers" arrives as an object of id -> text pairs and is shuffled after reading
        var deserialization: JsonDeserializer<*> = JsonDeserializer<QuizQuestion> { json, _, context ->
            val quizQuestion = QuizQuestion()

            val jsonObj = json.asJsonObject

            // Keys come from the property names, so _id is read from "_id", and renaming a
            // property changes the JSON key it reads. A missing key leaves the field null. A value
            // that asString rejects, such as JSON null or an object, is caught and logged, and the
            // field also stays null.
            if (jsonObj.has(QuizQuestion::_id.name)) {
                try {
                    val jValue = jsonObj[QuizQuestion::_id.name]

                    quizQuestion._id = jValue.asString
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (jsonObj.has(QuizQuestion::lesson.name)) {
                try {
                    val jValue = jsonObj[QuizQuestion::lesson.name]

                    quizQuestion.lesson = jValue.asString
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (jsonObj.has(QuizQuestion::question.name)) {
                try {
                    val jValue = jsonObj[QuizQuestion::question.name]

                    quizQuestion.question = jValue.asString
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (jsonObj.has(QuizQuestion::correctAnswer.name)) {
                try {
                    val jValue = jsonObj[QuizQuestion::correctAnswer.name]

                    quizQuestion.correctAnswer = jValue.asString
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (jsonObj.has(QuizQuestion::userAnswer.name)) {
                try {
                    val jValue = jsonObj[QuizQuestion::userAnswer.name]

                    quizQuestion.userAnswer = jValue.asString
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (jsonObj.has(QuizQuestion::status.name)) {
                try {
                    val jValue = jsonObj[QuizQuestion::status.name]

                    quizQuestion.status = jValue.asString
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (jsonObj.has(QuizQuestion::image.name)) {
                try {
                    val jValue = jsonObj[QuizQuestion::image.name]
                    // Delegates to the Gson context, so any adapter registered for ImageServer
                    // applies; a value that is not an object throws inside the try and leaves
                    // image null.
                    quizQuestion.image = context.deserialize(jValue.asJsonObject, ImageServer::class.java)
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            quizQuestion.answers = ArrayList()

            if (jsonObj.has(QuizQuestion::answers.name)) {
                val jValue: JsonElement = jsonObj.get(QuizQuestion::answers.name)

                // Each entry becomes one answer, so {"a": "Paris", "b": "Rome"} yields ids a and b
                // with the names Paris and Rome.
                for (jElement: Map.Entry<String, JsonElement> in jValue.asJsonObject.entrySet()) {
                    val quizAnswer = QuizAnswer()
                    quizAnswer.id = jElement.key
                    quizAnswer.name = jElement.value.asString

                    quizQuestion.answers?.add(quizAnswer)
                }
            }

            // Shuffles the list in place once all answers are read, so two parses of the same JSON
            // can list the answers in different orders.
            quizQuestion.answers?.let { Collections.shuffle(it) }

            quizQuestion
        }

        override fun createFromParcel(parcel: Parcel): QuizQuestion {
            return QuizQuestion(parcel)
        }

        override fun newArray(size: Int): Array<QuizQuestion?> {
            return arrayOfNulls(size)
        }
    }
}
