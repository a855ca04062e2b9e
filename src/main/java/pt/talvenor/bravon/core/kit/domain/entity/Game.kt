/*
 * Represents a game as a mutable, all-nullable model that can be rebuilt from a Parcel or from
 * JSON through two Gson deserializers kept in the companion object. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order, since each read consumes the next
 * written value. getStatus compares startDate and endDate with the current clock, and the days,
 * hours and minutes helpers build on that status to pick which date to count down to. Two games
 * are equal when their _id values match, whatever their other fields hold.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * The empty primary constructor lets both deserializers create a blank instance and then assign
 * only the fields they find.
 */
class Game() : Parcelable {

    var _id: String? = null
    var gameType: GameType? = null
    var name: String? = null
    var description: String? = null
    var rules: String? = null
    var image: ImageServer? = null
    var reward: String? = null
    var challenges: GameChallenges? = null
    /**
     * Passed straight to Date(long), so this and endDate are read as milliseconds since the epoch.
     */
    var startDate: Long? = null
    var endDate: Long? = null
    var deleted: Boolean? = null
    var read: Boolean? = null
    var progress: Float? = null
    var ranking: Int? = null
    var points: Int? = null
    var pendingScores: Int? = null
    /**
     * Filled from JSON and Parcel only; getDaysLeftToStart computes its own count from the dates
     * and never reads this field.
     */
    var daysLeft: Int? = null
    var candidates: Int? = null
    var coupon: Coupon? = null
    var voucher: Voucher? = null
    var rewardCoins: GameRewardCoins? = null
    var rewardLead: RewardLead? = null
    var imageReward: ImageServer? = null
    var courses: ArrayList<Course>? = null
    var recommendationsCategory: String? = null
    var candidatesList: ArrayList<Candidate>? = null
    var journeyAssigned: Boolean? = null

    /**
     * getStatus picks these constants from the dates alone; the lowercase strings are not read
     * anywhere in this file.
     */
    @Suppress("unused")
    enum class Status(val status: String) {
        UNSTARTED("unstarted"),
        ON_GOING("ongoing"),
        FINISHED("finished"),
        PERMANENT("permanent")
    }

    /**
     * Builds a game that holds only its identifier, which is enough for equals and hashCode.
     */
    constructor(_id: String) : this() {
        this._id = _id
    }

    /**
     * Reads back exactly in the order writeToParcel writes. The nullable numbers and booleans use
     * readValue because writeValue stores a type tag, which lets a null come back as null instead
     * of a default.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        gameType = parcel.readParcelable(GameType::class.java.classLoader)
        name = parcel.readString()
        description = parcel.readString()
        rules = parcel.readString()
        image = parcel.readParcelable(ImageServer::class.java.classLoader)
        reward = parcel.readString()
        challenges = parcel.readParcelable(GameChallenges::class.java.classLoader)
        startDate = parcel.readValue(Long::class.java.classLoader) as? Long
        endDate = parcel.readValue(Long::class.java.classLoader) as? Long
        deleted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        read = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        progress = parcel.readValue(Float::class.java.classLoader) as? Float
        ranking = parcel.readValue(Int::class.java.classLoader) as? Int
        points = parcel.readValue(Int::class.java.classLoader) as? Int
        pendingScores = parcel.readValue(Int::class.java.classLoader) as? Int
        daysLeft = parcel.readValue(Int::class.java.classLoader) as? Int
        candidates = parcel.readValue(Int::class.java.classLoader) as? Int
        coupon = parcel.readParcelable(Coupon::class.java.classLoader)
        voucher = parcel.readParcelable(Voucher::class.java.classLoader)
        rewardCoins = parcel.readParcelable(GameRewardCoins::class.java.classLoader)
        rewardLead = parcel.readParcelable(RewardLead::class.java.classLoader)
        imageReward = parcel.readParcelable<Parcelable>(ImageServer::class.java.classLoader) as? ImageServer
        // If writeTypedList was given null it writes -1, and createTypedArrayList then returns
        // null, so a null list stays null.
        courses = parcel.createTypedArrayList(Course.CREATOR)
        recommendationsCategory = parcel.readString()
        candidatesList = parcel.createTypedArrayList(Candidate.CREATOR)
        journeyAssigned = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    val progressAsString: String @JvmName("progressAsStringValue") get() = getProgressAsString()

    fun getProgressAsString(): String {
        // %.0f rounds to a whole number, so a progress of 42.6 becomes "43%".
        return String.format("%.0f%%", progress)
    }

    /**
     * Same clash avoidance as progressAsString, this time for getStatus.
     */
    val status: Status @JvmName("statusValue") get() = getStatus()

    fun getStatus(): Status {
        // PERMANENT applies only when both dates are absent. If just one of them is null it is
        // treated as 0 below, so a game with a start date but no end date is FINISHED as soon as
        // it has started.
        return if (startDate == null && endDate == null)
            Status.PERMANENT
        else {
            val now = Date()
            val start = Date(startDate ?: 0L)
            val end = Date(endDate ?: 0L)

            if (now.time < start.time)
                Status.UNSTARTED
            else if (now.time >= start.time && now.time < end.time)
                Status.ON_GOING
            else
                Status.FINISHED
        }
    }

    /**
     * Counts to startDate while the game is UNSTARTED and to endDate in every other status. For
     * FINISHED, or PERMANENT (end taken as 0), the current time is already past the target, so the
     * result is 0.
     */
    fun getDaysLeftToStart(): Int {
        val now = Date()
        val startOrEnd = when (getStatus()) {
            Status.UNSTARTED -> Date(startDate ?: 0L)
            else -> Date(endDate ?: 0L)
        }
        return if (now.time < startOrEnd.time)
            // DAYS.convert truncates, so 36 hours remaining yields 1.
            TimeUnit.DAYS.convert((startOrEnd.time) - now.time, TimeUnit.MILLISECONDS).toInt()
        else
            0
    }

    /**
     * Uses the same start-or-end choice as getDaysLeftToStart so that the two values can be shown
     * together.
     */
    fun getHoursLeft(): Int {
        val now = Date()
        val startOrEnd = when (getStatus()) {
            Status.UNSTARTED -> Date(startDate ?: 0L)
            else -> Date(endDate ?: 0L)
        }
        return if (now.time < startOrEnd.time) {
            // The remaining milliseconds are formatted as if they were a GMT instant, so "HH"
            // gives only the hours left over after whole days. For example, 26 h 30 min remaining
            // gives 2, which pairs with the day count of 1.
            val sdf = SimpleDateFormat("HH", Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("GMT")
            }
            sdf.format(Date(startOrEnd.time - now.time)).toInt()
        } else
            0
    }

    /**
     * Same target date as getHoursLeft.
     */
    fun getMinutesLeft(): Int {
        val now = Date()
        val startOrEnd = when (getStatus()) {
            Status.UNSTARTED -> Date(startDate ?: 0L)
            else -> Date(endDate ?: 0L)
        }
        return if (now.time < startOrEnd.time) {
            // "mm" on the GMT-formatted difference gives the minutes left over after whole hours,
            // from 0 to 59. For 26 h 30 min it gives 30.
            val sdf = SimpleDateFormat("mm", Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("GMT")
            }
            sdf.format(Date(startOrEnd.time - now.time)).toInt()
        } else
            0
    }

    fun getWinCoins(): Int {
        // rewardCoins takes priority. rewardLead.coins is used only when rewardCoins is null or
        // its value is null, and 0 when neither gives a value.
        return rewardCoins?.getWinCoins() ?: (rewardLead?.coins ?: 0)
    }

    override fun equals(other: Any?): Boolean {
        // Only _id is compared, so two games that both have a null _id are equal.
        return other is Game && _id == other._id
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a nullable value returns 0 for null, which stays consistent with
        // equals.
        return _id.hashCode()
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor, otherwise
     * every value after it is read into the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeParcelable(gameType, flags)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(rules)
        parcel.writeParcelable(image, flags)
        parcel.writeString(reward)
        parcel.writeParcelable(challenges, flags)
        parcel.writeValue(startDate)
        parcel.writeValue(endDate)
        parcel.writeValue(deleted)
        parcel.writeValue(read)
        parcel.writeValue(progress)
        parcel.writeValue(ranking)
        parcel.writeValue(points)
        parcel.writeValue(pendingScores)
        parcel.writeValue(daysLeft)
        parcel.writeValue(candidates)
        parcel.writeParcelable(coupon, flags)
        parcel.writeParcelable(voucher, flags)
        parcel.writeParcelable(rewardCoins, flags)
        parcel.writeParcelable(rewardLead, flags)
        parcel.writeParcelable(imageReward, flags)
        parcel.writeTypedList(courses)
        parcel.writeString(recommendationsCategory)
        parcel.writeTypedList(candidatesList)
        parcel.writeValue(journeyAssigned)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field on Game, which is
     * where Parcelable lookup expects to find it.
     */
    companion object CREATOR : Parcelable.Creator<Game> {
        override fun createFromParcel(parcel: Parcel): Game {
            return Game(parcel)
        }

        override fun newArray(size: Int): Array<Game?> {
            return arrayOfNulls(size)
        }

        /**
         * Used where the JSON holds only the game's identifier as a primitive. It produces a Game
         * with only _id set, and every other field stays null.
         */
        var deserializationById: JsonDeserializer<*> = JsonDeserializer { json, _, _ ->
            Game().apply {
                _id = json.getAsString()
            }
        }

        /**
         * Fills a Game from a full JSON object. Each optional key is copied only when it is
         * present and not JSON null, so absent keys leave the field null rather than throwing.
         */
        @Suppress("UNCHECKED_CAST")
        var deserializationPopulated: JsonDeserializer<*> = JsonDeserializer { json, _, context ->
            Game().apply {
                // A null or JsonNull input leaves elem null, and the result is an empty Game. A
                // non-object input such as a plain string makes getAsJsonObject throw.
                val elem = json?.takeIf { !it.isJsonNull }?.getAsJsonObject()
                if (elem != null && !elem.isJsonNull) {
                    // Read without a presence check, so the object must contain "_id".
                    _id = elem.get("_id").asString
                    if (elem.has("gameType") && !elem.get("gameType").isJsonNull)
                        // Accepts either a nested object, handed to the Gson context, or a bare
                        // string, wrapped with GameType's string constructor. If the context is
                        // null, gameType stays null.
                        gameType = if (elem.get("gameType").isJsonObject) context?.deserialize(elem.get("gameType").getAsJsonObject(), GameType::class.java)
                        else GameType(elem.get("gameType").asString)
                    if (elem.has("endDate") && !elem.get("endDate").isJsonNull)
                        endDate = elem.get("endDate").asLong
                    if (elem.has("startDate") && !elem.get("startDate").isJsonNull)
                        startDate = elem.get("startDate").asLong
                    if (elem.has("reward") && !elem.get("reward").isJsonNull)
                        reward = elem.get("reward").asString
                    if (elem.has("rules") && !elem.get("rules").isJsonNull)
                        rules = elem.get("rules").asString
                    if (elem.has("description") && !elem.get("description").isJsonNull)
                        description = elem.get("description").asString
                    if (elem.has("name") && !elem.get("name").isJsonNull)
                        name = elem.get("name").asString
                    if (elem.has("daysLeft") && !elem.get("daysLeft").isJsonNull)
                        daysLeft = elem.get("daysLeft").asInt
                    if (elem.has("challenges") && !elem.get("challenges").isJsonNull)
                        // Nested objects are delegated to the context so that any deserializers
                        // registered for their types apply.
                        challenges = context?.deserialize(elem.get("challenges").getAsJsonObject(), GameChallenges::class.java)
                    if (elem.has("image") && !elem.get("image").isJsonNull)
                        image = context?.deserialize(elem.get("image").getAsJsonObject(), ImageServer::class.java)
                    if (elem.has("journeyAssigned") && !elem.get("journeyAssigned").isJsonNull)
                        journeyAssigned = elem.get("journeyAssigned").asBoolean
                    if (elem.has("progress") && !elem.get("progress").isJsonNull)
                        progress = elem.get("progress").asFloat
                    if (elem.has("ranking") && !elem.get("ranking").isJsonNull)
                        ranking = elem.get("ranking").asInt
                    if (elem.has("points") && !elem.get("points").isJsonNull)
                        points = elem.get("points").asInt
                    if (elem.has("pendingScores") && !elem.get("pendingScores").isJsonNull)
                        pendingScores = elem.get("pendingScores").asInt
                    if (elem.has("recommendationsCategory") && !elem.get("recommendationsCategory").isJsonNull)
                        recommendationsCategory = elem.get("recommendationsCategory").asString
                    if (elem.has("candidates") && !elem.get("candidates").isJsonNull)
                        candidates = elem.get("candidates").asInt
                    if (elem.has("rewardCoins") && !elem.get("rewardCoins").isJsonNull)
                        rewardCoins = context?.deserialize(elem.get("rewardCoins").getAsJsonObject(), GameRewardCoins::class.java)
                    if (elem.has("rewardLead") && !elem.get("rewardLead").isJsonNull)
                        rewardLead = context?.deserialize(elem.get("rewardLead").getAsJsonObject(), RewardLead::class.java)
                    if (elem.has("imageReward") && !elem.get("imageReward").isJsonNull)
                        imageReward = context?.deserialize(elem.get("imageReward").getAsJsonObject(), ImageServer::class.java)
                    if (elem.has("challenges") && !elem.get("challenges").isJsonNull)
                        challenges = context?.deserialize(elem.get("challenges").getAsJsonObject(), GameChallenges::class.java)
                    // Only an object value is accepted here, so a coupon given as a plain string
                    // is skipped and the field stays null.
                    if (elem.has("coupon") && !elem.get("coupon").isJsonNull && elem.get("coupon").isJsonObject)
                        // Unlike the other nested types, the coupon is filled by hand, reading
                        // only its name, info and image sub-fields. The !isJsonObject guards avoid
                        // asString, which throws on objects.
                        coupon = Coupon().apply {
                    // Name ------------------------
                    var coupon = elem.get("coupon").getAsJsonObject()
                    if (!coupon.isJsonNull && coupon.toString() != "") {
                        if (coupon.has("name") && !coupon.get("name").isJsonNull && !coupon.get("name").isJsonObject)
                            name = coupon.get("name").asString

                        // Info --------------------
                        if (coupon.has("info") && !coupon.get("info").isJsonNull && !coupon.get("info").isJsonObject)
                            info = coupon.get("info").asString

                        // Image ---------------------------
                        if (coupon.has("image") && !coupon.get("image").isJsonNull) {
                            // The local variable is pointed at the nested image object, so the
                            // url, medium and thumb lookups below read from the image and not from
                            // the coupon itself.
                            coupon = coupon.get("image").getAsJsonObject()
                            image = ImageServer()
                            if (coupon.has("url") && !coupon.get("url").isJsonNull && !coupon.get("url").isJsonObject)
                                image?.url = coupon.get("url").asString
                            if (coupon.has("medium") && !coupon.get("medium").isJsonNull && !coupon.get("medium").isJsonObject)
                                image?.medium = coupon.get("medium").asString
                            if (coupon.has("thumb") && !coupon.get("thumb").isJsonNull && !coupon.get("thumb").isJsonObject)
                                image?.thumb = coupon.get("thumb").asString
                        }
                    }
                }
                    // Object-only as with coupon. The voucher is also built by hand, with more
                    // keys read than for the coupon.
                    if (elem.has("voucher") && !elem.get("voucher").isJsonNull && elem.get("voucher").isJsonObject)
                        voucher = Voucher().apply {
                    // Name ------------------------
                    var voucher = elem.get("voucher").getAsJsonObject()
                    if (!voucher.isJsonNull && voucher.toString() != "") {
                        if (voucher.has("name") && !voucher.get("name").isJsonNull && !voucher.get("name").isJsonObject)
                            name = voucher.get("name").asString

                        // Info --------------------
                        if (voucher.has("info") && !voucher.get("info").isJsonNull && !voucher.get("info").isJsonObject)
                            info = voucher.get("info").asString

                        // Info --------------------
                        if (voucher.has("info") && !voucher.get("info").isJsonNull && !voucher.get("info").isJsonObject)
                            info = voucher.get("info").asString

                        // Code --------------------
                        if (voucher.has("code") && !voucher.get("code").isJsonNull && !voucher.get("code").isJsonObject)
                            code = voucher.get("code").asString

                        // BgColor --------------------
                        if (voucher.has("bgColor") && !voucher.get("bgColor").isJsonNull && !voucher.get("bgColor").isJsonObject)
                            bgColor = voucher.get("bgColor").asString

                        // TextColor --------------------
                        if (voucher.has("textColor") && !voucher.get("textColor").isJsonNull && !voucher.get("textColor").isJsonObject)
                            textColor = voucher.get("textColor").asString

                        // Coins --------------------
                        if (voucher.has("coins") && !voucher.get("coins").isJsonNull && !voucher.get("coins").isJsonObject)
                            // asInt on a decimal JSON number is truncated toward zero, for example
                            // 12.9 becomes 12.
                            coins = voucher.get("coins").asInt

                        // Money --------------------
                        if (voucher.has("money") && !voucher.get("money").isJsonNull && !voucher.get("money").isJsonObject)
                            // Read as Float, so the value is not parsed as an exact decimal
                            // amount.
                            money = voucher.get("money").asFloat

                        // Currency --------------------
                        if (voucher.has("currency") && !voucher.get("currency").isJsonNull && !voucher.get("currency").isJsonObject)
                            currency = voucher.get("currency").asString

                        // Image ---------------------------
                        if (voucher.has("image") && !voucher.get("image").isJsonNull) {
                            // Re-pointed at the nested "image" object the same way as for the
                            // coupon, but the result is stored in logo rather than image.
                            voucher = voucher.get("image").getAsJsonObject()
                            logo = ImageServer()
                            if (voucher.has("url") && !voucher.get("url").isJsonNull && !voucher.get("url").isJsonObject)
                                logo?.url = voucher.get("url").asString
                            if (voucher.has("medium") && !voucher.get("medium").isJsonNull && !voucher.get("medium").isJsonObject)
                                logo?.medium = voucher.get("medium").asString
                            if (voucher.has("thumb") && !voucher.get("thumb").isJsonNull && !voucher.get("thumb").isJsonObject)
                                logo?.thumb = voucher.get("thumb").asString
                        }
                    }
                }
                }
            }
        }
    }

}
