/*
 * Holds one step of a journey, with its type, status, position, level and day limit, plus optional
 * game, survey, survey context, course and trophy payloads, and moves it through a Parcel. The
 * Parcel constructor and writeToParcel must list fields in the same order. Nested payloads are
 * written and read by their own Parcelable code. Equality uses _id only, and a Gson deserializer
 * turns a bare id string into a stub step.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class JourneyStep() : Parcelable {
    var _id: String? = null
    /**
     * The parent journey is kept as a string, not a Journey object, so a parcelled step carries
     * none of its journey's data.
     */
    var journey: String? = null
    /**
     * type and status are raw strings. The TYPE and STATUS enums hold matching keys, but nothing
     * here checks that a stored value is one of them.
     */
    var type: String? = null
    var status: String? = null
    var title: String? = null
    var description: String? = null
    var pos: Int? = null
    var level: Int? = null
    var maxDays: Int? = null
    var game: Game? = null
    var survey: Survey? = null
    var surveyContext: SurveyContext? = null
    var course: Course? = null
    var trophy: String? = null
    var trophyCustom: TrophyCustom? = null
    var taskStatus: String? = null

    enum class STATUS(val key: String) {
        LOCKED("locked"),
        IN_PROGRESS("in_progress"),
        DONE("done")
    }

    companion object CREATOR : Parcelable.Creator<JourneyStep> {
        // Builds a JourneyStep that only carries the id given as a plain JSON string
        var deserializationById: JsonDeserializer<*> = JsonDeserializer<JourneyStep> { json: JsonElement, _: Type?, _: JsonDeserializationContext? ->
            val jStep = JourneyStep()
            // Only a JSON primitive works here, since any other shape makes asString throw; all
            // other fields stay null.
            jStep._id = json.asString
            jStep
        }

        override fun createFromParcel(parcel: Parcel): JourneyStep {
            return JourneyStep(parcel)
        }

        override fun newArray(size: Int): Array<JourneyStep?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads in the exact order writeToParcel writes. Each of the five nested payloads is read with
     * its own class's loader and comes back null when null was written.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        journey = parcel.readString()
        type = parcel.readString()
        status = parcel.readString()
        title = parcel.readString()
        description = parcel.readString()
        pos = parcel.readValue(Int::class.java.classLoader) as? Int
        level = parcel.readValue(Int::class.java.classLoader) as? Int
        maxDays = parcel.readValue(Int::class.java.classLoader) as? Int
        game = parcel.readParcelable(Game::class.java.classLoader)
        survey = parcel.readParcelable(Survey::class.java.classLoader)
        surveyContext = parcel.readParcelable(SurveyContext::class.java.classLoader)
        course = parcel.readParcelable(Course::class.java.classLoader)
        trophy = parcel.readString()
        trophyCustom = parcel.readParcelable(TrophyCustom::class.java.classLoader)
        taskStatus = parcel.readString()
    }

    /**
     * Each id equals the constant's declaration position, GAME 0 through TASK 17, so inserting a
     * constant mid-list breaks that match for every later one.
     */
    enum class TYPE(val id: Int, val key: String) {
        GAME(0, "game"),
        SURVEY(1, "survey"),
        TROPHY(2, "trophy"),
        PROFILE_INFO(3, "profile_info"),
        PROFILE_COMPANY(4, "profile_company"),
        PROFILE_CAREER(5, "profile_career"),
        PROFILE_EXPERIENCE(6, "profile_experience"),
        PROFILE_HOBBIES(7, "profile_hobbies"),
        PROFILE_SOFT_SKILLS(8, "profile_soft_skills"),
        PROFILE_HARD_SKILLS(9, "profile_hard_skills"),
        PROFILE_LANGUAGES(10, "profile_languages"),
        PROFILE_CONTACTS(11, "profile_contacts"),
        PROFILE_MOODS(12, "profile_moods"),
        PROFILE_MEDIA(13, "profile_media"),
        PROFILE_SOCIAL_MEDIA(14, "profile_social_media"),
        PROFILE_LEGAL_FINANCES(15, "profile_legal_finances"),
        COURSE(16, "course"),
        TASK(17, "task")
    }

    override fun equals(other: Any?): Boolean {
        // Steps compare by _id alone, so the same step with a changed status is still equal, and
        // two id-less steps are equal; hashCode gives 0 for a null id.
        val that = other as? JourneyStep ?: return false
        return this._id == that._id
    }

    override fun hashCode(): Int {
        return this._id?.hashCode() ?: 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(journey)
        parcel.writeString(type)
        parcel.writeString(status)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeValue(pos)
        parcel.writeValue(level)
        parcel.writeValue(maxDays)
        parcel.writeParcelable(game, flags)
        parcel.writeParcelable(survey, flags)
        parcel.writeParcelable(surveyContext, flags)
        parcel.writeParcelable(course, flags)
        parcel.writeString(trophy)
        parcel.writeParcelable(trophyCustom, flags)
        parcel.writeString(taskStatus)
    }

    override fun describeContents(): Int {
        return 0
    }
}
