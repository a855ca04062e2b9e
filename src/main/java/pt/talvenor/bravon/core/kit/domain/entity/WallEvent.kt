package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.util.Date

/**
 *  Wall Event Object
 */
class WallEvent() : Parcelable {
    //region - Properties

    //region - Object
    /**
     * Object Identification
     */
    var _id: String? = null

    /**
     * Event Type
     * @see WallEvent.TYPE for more info
     */
    var type: String? = null

    /**
     * User that generated the event
     */
    var owner: User? = null

    /**
     * User that is involved in the event
     */
    var target: User? = null

    /**
     * Rating (if event of type rating)
     */
    var rating: Rating? = null

    /**
     * Game Reference
     */
    var game: Game? = null

    /**
     * Game event Reference
     */
    var event: GameEvent? = null

    /**
     * Score Reference (if type equals game_end)
     */
    var score: GameScore? = null

    /**
     * Comment (if type equal to rating or comment)
     */
    var comment: Comment? = null

    /**
     * Trophy Reference (if type equals trophy)
     */
    var trophy: Trophy? = null

    /**
     * User defined event info
     */
    var info: String? = null
    //endregion

    //region - Control
    /**
     * Check if this event has been read or not
     */
    var read: Boolean? = null

    /**
     * Creation date of the event
     */
    var date: Long? = null


    var deleted: Boolean? = null

    /**
     * Users that follow this event
     */
    var owners: ArrayList<String>? = null

    /**
     * News Feed Item
     */
    var feed: WallEventFeed? = null
    //endregion

    //region - Custom
    var title: String? = null

    var survey: Survey? = null

    var surveyContext: SurveyContext? = null

    var image: ImageServer? = null

    var icon: ImageServer? = null

    var url: String? = null

    var chatGroup: ChatGroup? = null

    var tip: String? = null

    var tip_symbol: String? = null

    var profileBlock: String? = null

    /**
     * News Keywords
     */
    var keywords: ArrayList<String>? = null

    /**
     * Associate a Calendar Event
     */
    var calendarEvent: CalendarEvent? = null
    //endregion

    //endregion

    //region - Objects

    var authors: ArrayList<NewsAuthor> = arrayListOf()
    //endregion

    //region - Child
    constructor(parcel: Parcel) : this() {
        // Fields are read in exactly the order writeToParcel writes them, so any new field must go
        // at the same position in both methods, or every later field reads shifted data.
        _id = parcel.readString()
        type = parcel.readString()
        owner = parcel.readParcelable(User::class.java.classLoader)
        target = parcel.readParcelable(User::class.java.classLoader)
        rating = parcel.readParcelable(Rating::class.java.classLoader)
        game = parcel.readParcelable(Game::class.java.classLoader)
        event = parcel.readParcelable(GameEvent::class.java.classLoader)
        score = parcel.readParcelable(GameScore::class.java.classLoader)
        comment = parcel.readParcelable(Comment::class.java.classLoader)
        trophy = parcel.readParcelable(Trophy::class.java.classLoader)
        info = parcel.readString()
        // The value was written with writeValue, which also records null, so a missing
        // read/date/deleted comes back as null rather than false or 0.
        read = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        date = parcel.readValue(Long::class.java.classLoader) as? Long
        deleted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        owners = parcel.createStringArrayList()
        feed = parcel.readParcelable(WallEventFeed::class.java.classLoader)
        title = parcel.readString()
        survey = parcel.readParcelable(Survey::class.java.classLoader)
        surveyContext = parcel.readParcelable(SurveyContext::class.java.classLoader)
        image = parcel.readParcelable(ImageServer::class.java.classLoader)
        icon = parcel.readParcelable(ImageServer::class.java.classLoader)
        url = parcel.readString()
        chatGroup = parcel.readParcelable(ChatGroup::class.java.classLoader)
        tip = parcel.readString()
        tip_symbol = parcel.readString()
        profileBlock = parcel.readString()
        keywords = parcel.createStringArrayList()
        calendarEvent = parcel.readParcelable(CalendarEvent::class.java.classLoader)
        // The !! holds only for parcels written by writeToParcel: authors is non-nullable there,
        // so a list is always written, even if it is empty.
        authors = parcel.createTypedArrayList(NewsAuthor.CREATOR)!!
    }

    /**
     * The write order must mirror the Parcel constructor field for field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(type)
        parcel.writeParcelable(owner, flags)
        parcel.writeParcelable(target, flags)
        parcel.writeParcelable(rating, flags)
        parcel.writeParcelable(game, flags)
        parcel.writeParcelable(event, flags)
        parcel.writeParcelable(score, flags)
        parcel.writeParcelable(comment, flags)
        parcel.writeParcelable(trophy, flags)
        parcel.writeString(info)
        parcel.writeValue(read)
        parcel.writeValue(date)
        parcel.writeValue(deleted)
        parcel.writeStringList(owners)
        parcel.writeParcelable(feed, flags)
        parcel.writeString(title)
        parcel.writeParcelable(survey, flags)
        parcel.writeParcelable(surveyContext, flags)
        parcel.writeParcelable(image, flags)
        parcel.writeParcelable(icon, flags)
        parcel.writeString(url)
        parcel.writeParcelable(chatGroup, flags)
        parcel.writeString(tip)
        parcel.writeString(tip_symbol)
        parcel.writeString(profileBlock)
        parcel.writeStringList(keywords)
        parcel.writeParcelable(calendarEvent, flags)
        parcel.writeTypedList(authors)
    }

    override fun describeContents(): Int {
        return 0
    }


    //endregion

    //region - Enums


    /**
     * Wall Event Types and extras
     */
    enum class TYPE(val id: Int, val key: String) {
        /**
         * Each key is the string expected in type. The key of SURVEY_QUESTION differs from its
         * name.
         */
        INFO(0, "info"), // event details on 'info' property.
        RATING(1, "rating"), // rating details on 'rating' property.
        LIKE(2, "like"), // like dispatched by 'owner' to 'target'.
        COMMENT(3, "comment"), // comment details on 'comment' property.
        GAME_START(4, "game_start"),
        GAME_END(5, "game_end"),
        TROPHY(6, "trophy"), // Trophy object on 'trophy' property.
        NEWS(7, "news"), // Game object associated at 'game' property.
        MAGAZINE(8, "magazine"),
        SURVEY(9, "survey"),
        CUSTOM(10, "custom"),
        CHAT_JOINED(11, "chat_joined"), // Game object associated at 'game' property.
        SURVEY_QUESTION(12, "highlight_survey_question"), // Game object associated at 'game' property.
        TIP(13, "new_tip"),
        EVENT(14, "event"), // Game object associated at 'game' property.
        PROFILING(15, "profiling"),
        VIDEO(16, "video"), // Game video object associated at 'game' property.
        PODCAST(17, "podcast"),
        CALENDAR_EVENT(18, "calendar_event"), // Event object associated at 'event' property.
    }
    //endregion

    //region - Serialization
    companion object CREATOR : Parcelable.Creator<WallEvent> {
        /**
         * Gson serializer that sends only a subset of fields. type is always added, as JSON null
         * when unset. Parcel-only fields such as owner, rating and feed are never sent.
         */
        var serializationJson: JsonSerializer<WallEvent> = object : JsonSerializer<WallEvent> {
            override fun serialize(src: WallEvent, typeOfSrc: Type?, context: JsonSerializationContext?): JsonObject {
                val json: JsonObject = JsonObject().also {

                    // Basic
                    it.addProperty("type", src.type)

                    // Title
                    if (src.title != null) {
                        it.addProperty("title", src.title)
                    }

                    // Info
                    if (src.info != null) {
                        it.addProperty("info", src.info)
                    }

                    // Url
                    if (src.url.isNullOrEmpty() == false) {
                        Log.e("WALL", "serializationJson.url: ${src.url}")
                        it.addProperty("url", src.url)
                    }

                    // Survey
                    if (src.survey != null) {
                        // Only the survey id is sent, not the object. It is an empty string when
                        // the survey has no _id.
                        it.addProperty("survey", src.survey?._id ?: "")
                    }

                    // Image
                    if (src.image != null) {
                        // Delegating to the context applies whatever adapter Gson has for
                        // ImageServer. Gson supplies the context when it calls this serializer.
                        it.add("image", context!!.serialize(src.image, ImageServer::class.java))
                    }

                    // Users
                    if (src.owners != null && (src.owners?.size ?: 0) > 0) {
                        val owners = JsonArray()
                        // map is used only for its side effect of filling the array.
                        src.owners?.map { owners.add(it) }
                        it.add("owners", owners)
                    }

                    // Survey Context
                    if (src.surveyContext != null) {
                        // This local context shadows the serialization context parameter until the
                        // end of this block.
                        val context = JsonObject()
                        // Each field is added only when set. A surveyContext with no set fields is
                        // still sent as an empty object.
                        if (src.surveyContext?.description != null) {
                            context.addProperty("description", src.surveyContext?.description ?: "")
                        }
                        if (src.surveyContext?.startDate != null) {
                            context.addProperty("startDate", src.surveyContext?.startDate ?: Date().time)
                        }
                        if (src.surveyContext?.endDate != null) {
                            context.addProperty("endDate", src.surveyContext?.endDate ?: Date().time)
                        }
                        it.add("surveyContext", context)
                    }
                }

                // The log line contains the full payload, including url and info.
                Log.e("WALL", "serializationJson.json: $json")

                return json
            }

        }

        override fun createFromParcel(parcel: Parcel): WallEvent {
            return WallEvent(parcel)
        }

        override fun newArray(size: Int): Array<WallEvent?> {
            return arrayOfNulls(size)
        }
    }
    //endregion
}
