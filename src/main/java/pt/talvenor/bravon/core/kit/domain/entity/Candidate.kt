/*
 * Holds one candidate's profile and lets Android carry it between components by flattening it into
 * a Parcel and rebuilding it from one. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them. The CREATOR companion is the entry point the framework uses to
 * rebuild instances.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class Candidate() : Parcelable {

    var _id: String? = null
    var game: String? = null
    var referencedBy: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var image: ImageServer? = null
    var email: String? = null
    var phone: String? = null
    var address: Place? = null
    var nationality: Country? = null
    var birthday: Long? = null
    var genre: String? = null
    var hobbies: String? = null
    var softSkills: SoftSkills? = null
    /**
     * Starts as an empty list, but the Parcel constructor replaces it with whatever
     * createTypedArrayList returns.
     */
    var hardSkills: ArrayList<HardSkills>? = arrayListOf()
    var deleted: Boolean? = null
    var createdAt: Long? = null

    /**
     * Each read mirrors the matching write below, so reordering or adding a field on only one side
     * shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        game = parcel.readString()
        referencedBy = parcel.readString()
        firstName = parcel.readString()
        lastName = parcel.readString()
        image = parcel.readParcelable(ImageServer::class.java.classLoader)
        email = parcel.readString()
        phone = parcel.readString()
        address = parcel.readParcelable(Place::class.java.classLoader)
        nationality = parcel.readParcelable(Language::class.java.classLoader)
        // writeValue stores a type tag, so a null Long or Boolean survives the round trip, and the
        // safe cast turns any other type into null.
        birthday = parcel.readValue(Long::class.java.classLoader) as? Long
        genre = parcel.readString()
        hobbies = parcel.readString()
        softSkills = parcel.readParcelable(SoftSkills::class.java.classLoader)
        hardSkills = parcel.createTypedArrayList(HardSkills.CREATOR)
        deleted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        createdAt = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    /**
     * A null name part shows as the text null, so firstName Ana with no lastName gives "Ana null".
     */
    fun getFullName(): String = "$firstName $lastName"

    /**
     * The JvmName keeps this getter's JVM name from clashing with getFullName.
     */
    val fullName: String @JvmName("fullNameValue") get() = getFullName()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(game)
        parcel.writeString(referencedBy)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeParcelable(image, flags)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeParcelable(address, flags)
        parcel.writeParcelable(nationality, flags)
        parcel.writeValue(birthday)
        parcel.writeString(genre)
        parcel.writeString(hobbies)
        parcel.writeParcelable(softSkills, flags)
        // Pairs with createTypedArrayList(HardSkills.CREATOR) in the Parcel constructor.
        parcel.writeTypedList(hardSkills)
        parcel.writeValue(deleted)
        parcel.writeValue(createdAt)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Candidate> {
        override fun createFromParcel(parcel: Parcel): Candidate {
            return Candidate(parcel)
        }

        override fun newArray(size: Int): Array<Candidate?> {
            return arrayOfNulls(size)
        }
    }

}
