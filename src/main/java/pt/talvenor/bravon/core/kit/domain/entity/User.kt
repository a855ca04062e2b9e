/*
 * Holds a user's profile, account, skills, documents and progress, and lets Android pass it
 * between components as a Parcelable. The parcel constructor reads the fields in the exact order
 * that writeToParcel writes them. Identity rests on _id alone, so equals, hashCode and the id-only
 * constructors and deserializer all work from that one field. Helper methods build display names
 * from the name, username and company fields. The companion supplies the Parcelable creator, a
 * Gson deserializer for users given only as an id string, and comparators by rating.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializer

class User() : Parcelable {

    /**
     * _id is the only field that equals and hashCode read, so two instances with different profile
     * data still count as the same user.
     */
    var _id: String? = null
    var tenant: String? = null
    var role: String? = null
    var username: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var title: String? = null
    var email: String? = null
    var image: ImageServer? = null
    var mood: UserMood? = null
    var phone: String? = null
    var location: GeoLocation? = null
    var address: Place? = null
    var nationality: Country? = null
    var language: String? = null
    var birthday: Long? = null
    var agreement: Boolean = false
    var rating: UserRating? = null
    var password: String? = null
    var newPassword: String? = null
    var genre: String? = null
    var company: String? = null
    var workplace: String? = null
    var position: String? = null
    var startedWorking: Long? = null
    var hardSkills: ArrayList<HardSkills>? = null
    var softSkills: SoftSkills? = null
    var images: ArrayList<ImageServer>? = null
    var video: Video? = null
    var organization: String? = null
    var metadata: UserMetadata? = null
    var trophies: Int? = null
    var winnerGames: Int? = null
    var hobbyList: ArrayList<String>? = null
    var personalInfo: UserPersonalInfo? = null
    var socialMedia: UserSocialMedia? = null
    var stripe: UserStripe? = null
    var currency: String? = null
    var pinCode: String? = null
    var newPinCode: String? = null
    var loginTypes: ArrayList<String>? = null
    var documents: ArrayList<UserDocument>? = null
    var mcc: String? = null
    var progress: Float? = null
    var progressByBlock: UserProgressByBlock? = null
    var coins: Int? = null

    /**
     * Builds a user that carries only its id, which is enough for equality checks against fully
     * loaded users.
     */
    constructor(_id: String) : this() {
        this._id = _id
    }

    /**
     * Reads fields by position, so each read must match the type and slot of the write in
     * writeToParcel. A field added to only one side shifts every later read onto the wrong bytes.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        tenant = parcel.readString()
        role = parcel.readString()
        username = parcel.readString()
        firstName = parcel.readString()
        lastName = parcel.readString()
        title = parcel.readString()
        email = parcel.readString()
        image = parcel.readParcelable(ImageServer::class.java.classLoader)
        mood = parcel.readParcelable(UserMood::class.java.classLoader)
        phone = parcel.readString()
        location = parcel.readParcelable(GeoLocation::class.java.classLoader)
        address = parcel.readParcelable(Place::class.java.classLoader)
        nationality = parcel.readParcelable(Country::class.java.classLoader)
        language = parcel.readString()
        // readLong pairs with writeLong in writeToParcel, so this always yields a non-null Long.
        birthday = parcel.readLong()
        // agreement travels as one byte, 1 for true and 0 for false.
        agreement = parcel.readByte() != 0.toByte()
        rating = parcel.readParcelable(UserRating::class.java.classLoader)
        password = parcel.readString()
        newPassword = parcel.readString()
        genre = parcel.readString()
        company = parcel.readString()
        workplace = parcel.readString()
        position = parcel.readString()
        startedWorking = parcel.readLong()
        // createTypedArrayList pairs with writeTypedList and rebuilds each element through that
        // type's CREATOR.
        hardSkills = parcel.createTypedArrayList(HardSkills.CREATOR)
        softSkills = parcel.readParcelable(SoftSkills::class.java.classLoader)
        images = parcel.createTypedArrayList(ImageServer.CREATOR)
        video = parcel.readParcelable(Video::class.java.classLoader)
        organization = parcel.readString()
        metadata = parcel.readParcelable(UserMetadata::class.java.classLoader)
        // readValue pairs with writeValue, which stores a type tag, so a null Int comes back as
        // null; as? also maps any non-Int value to null.
        trophies = parcel.readValue(Int::class.java.classLoader) as? Int
        winnerGames = parcel.readValue(Int::class.java.classLoader) as? Int
        hobbyList = parcel.createStringArrayList()
        personalInfo = parcel.readParcelable(UserPersonalInfo::class.java.classLoader)
        socialMedia = parcel.readParcelable(UserSocialMedia::class.java.classLoader)
        stripe = parcel.readParcelable(UserStripe::class.java.classLoader)
        currency = parcel.readString()
        pinCode = parcel.readString()
        newPinCode = parcel.readString()
        loginTypes = parcel.createStringArrayList()
        documents = parcel.createTypedArrayList(UserDocument.CREATOR)
        mcc = parcel.readString()
        progress = parcel.readFloat()
        progressByBlock = parcel.readParcelable(UserProgressByBlock::class.java.classLoader)
        coins = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * JvmName renames this getter on the JVM, because otherwise it would clash with the explicit
     * getFullName method.
     */
    val fullName: String @JvmName("fullNameValue") get() = getFullName()

    /**
     * For example, firstName "Ana" with a null lastName gives "Ana " with a trailing space. With
     * both names null the result is " ", which counts as blank, so username is used instead, or ""
     * when username is null too.
     */
    fun getFullName(): String {
        var name = String.format("%s %s", this.firstName ?: "", this.lastName ?: "")
        // Without first and last name only the separating space is left
        if (name.isBlank())
            name = this.username ?: ""

        return name
    }

    /**
     * For example, username "jo" with company "Lab" gives "jo @ Lab". A null or empty company
     * leaves just the username, which may be "".
     */
    fun getNameWithCompany() : String {
        var name = this.username ?: ""
        val company = this.company
        if (!company.isNullOrEmpty())
            name = name.plus(String.format(" @ %s", company))

        return name
    }

    /**
     * Adds the same " @ company" suffix as getNameWithCompany, but to the result of getFullName,
     * including its username fallback.
     */
    fun getFullNameWithCompany() : String {
        var name = this.getFullName()
        val company = this.company
        if (!company.isNullOrEmpty())
            name = name.plus(String.format(" @ %s", company))

        return name
    }

    /**
     * Formats with no decimals and a literal percent sign, so 42.6 becomes "43%".
     */
    fun getProgressAsString(): String {
        return String.format("%.0f%%", this.progress)
    }

    /**
     * Compares the raw role string with both the admin and super_admin values, so a null or
     * unknown role returns false.
     */
    fun isAdmin() : Boolean {
        return (this.role == ROLE.ADMIN.role || this.role == ROLE.SUPER_ADMIN.role)
    }

    /**
     * Returns the first document whose type equals key, or null when there is no list or no match.
     */
    fun getDocument(key: String) : UserDocument? {
        val docs = this.documents ?: return null

        return docs.find { it.type == key }
    }

    /**
     * Replaces the document with the same type in place, keeping its position, or appends it
     * otherwise. This keeps types unique among documents added this way.
     */
    fun addDocument(document: UserDocument) {
        val docs = this.documents
        if (docs != null) {
            val index = docs.indexOfFirst { it.type == document.type }
            if (index >= 0)
                docs[index] = document
            else
                docs.add(document)
        }
    }

    /**
     * True only when the main image and all three mood pictures (unhappy, moodless, happy) are
     * set. Copying mood to a local val lets the null checks smart-cast the mutable property.
     */
    fun hasFillPictures() : Boolean {
        val mood = this.mood
        return image != null && mood != null && mood.unhappy != null && mood.moodless != null && mood.happy != null
    }

    /**
     * Users are equal when their _id values match, including when both are null. Any object that
     * is not a User is unequal.
     */
    override fun equals(other: Any?): Boolean {
        val user = other as? User ?: return false
        return this._id == user._id
    }

    /**
     * Matches equals by hashing only _id, and uses 0 for a null id.
     */
    override fun hashCode(): Int {
        return _id?.hashCode() ?: 0
    }

    /**
     * Must keep the same order and write method per field as the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(tenant)
        parcel.writeString(role)
        parcel.writeString(username)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(title)
        parcel.writeString(email)
        parcel.writeParcelable(image, flags)
        parcel.writeParcelable(mood, flags)
        parcel.writeString(phone)
        parcel.writeParcelable(location, flags)
        parcel.writeParcelable(address, flags)
        parcel.writeParcelable(nationality, flags)
        parcel.writeString(language)
        // writeLong takes a primitive, so a null birthday is written as 0.
        parcel.writeLong(birthday ?: 0)
        parcel.writeByte(if (agreement) 1 else 0)
        parcel.writeParcelable(rating, flags)
        parcel.writeString(password)
        parcel.writeString(newPassword)
        parcel.writeString(genre)
        parcel.writeString(company)
        parcel.writeString(workplace)
        parcel.writeString(position)
        parcel.writeLong(startedWorking ?: 0)
        parcel.writeTypedList(hardSkills)
        parcel.writeParcelable(softSkills, flags)
        parcel.writeTypedList(images)
        parcel.writeParcelable(video, flags)
        parcel.writeString(organization)
        parcel.writeParcelable(metadata, flags)
        // writeValue is used for nullable Ints so that null survives the round trip.
        parcel.writeValue(trophies)
        parcel.writeValue(winnerGames)
        parcel.writeStringList(hobbyList)
        parcel.writeParcelable(personalInfo, flags)
        parcel.writeParcelable(socialMedia, flags)
        parcel.writeParcelable(stripe, flags)
        parcel.writeString(currency)
        parcel.writeString(pinCode)
        parcel.writeString(newPinCode)
        parcel.writeStringList(loginTypes)
        parcel.writeTypedList(documents)
        parcel.writeString(mcc)
        parcel.writeFloat(progress ?: 0f)
        parcel.writeParcelable(progressByBlock, flags)
        parcel.writeValue(coins)
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static User.CREATOR field that the Parcelable
     * machinery looks up.
     */
    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }

        /**
         * Handles JSON where a user appears only as its id. It builds a User with just _id set and
         * expects the element to read as a string.
         */
        var deserializationById = JsonDeserializer<User> { json, _, _ ->
            val part = User()
            part._id = json.asString
            part
        }

        /**
         * Orders users by rating.value, treating a missing rating or value as 0.
         */
        var SortRatingAsc = Comparator<User> { a: User, b: User ->
            return@Comparator (b.rating?.value ?: 0f).compareTo(a.rating?.value ?: 0f)
        }

        /**
         * Uses the same rating key and the same 0 default for missing ratings.
         */
        var SortRatingDesc = Comparator<User> { a: User, b: User ->
            return@Comparator (a.rating?.value ?: 0f).compareTo(b.rating?.value ?: 0f)
        }
    }

    /**
     * Each constant holds the string that appears in the role field.
     */
    enum class ROLE(val role: String) {
        USER("user"),
        ADMIN("admin"),
        SUPER_ADMIN("super_admin");

        /**
         * Exact, case-sensitive match of the stored role string against key.
         */
        fun equal(key: String) : Boolean {
            return this.role == key
        }
    }
}
