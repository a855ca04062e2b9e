/*
 * Stores a progress value for each of thirteen profile blocks as a nullable Float and carries them
 * through Android Parcels. The BLOCK enum gives each block a key string, and DEFAULT_BLOCKS picks
 * a fixed subset and order of those keys. Parceling is strictly positional: the constructor reads
 * the thirteen values in the order writeToParcel writes them.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class UserProgressByBlock: Parcelable {

    var info: Float? = null
    var company: Float? = null
    var career: Float? = null
    var experience: Float? = null
    var hobbies: Float? = null
    var softSkills: Float? = null
    var hardSkills: Float? = null
    var languages: Float? = null
    var contacts: Float? = null
    var moods: Float? = null
    var media: Float? = null
    var socialMedia: Float? = null
    var legalFinances: Float? = null

    constructor()

    /**
     * Each readValue returns null when null was written. The safe cast also turns any non-Float
     * value into null instead of throwing, so missing progress survives the round trip.
     */
    constructor(parcel: Parcel) : this() {
        info = parcel.readValue(Float::class.java.classLoader) as? Float
        company = parcel.readValue(Float::class.java.classLoader) as? Float
        career = parcel.readValue(Float::class.java.classLoader) as? Float
        experience = parcel.readValue(Float::class.java.classLoader) as? Float
        hobbies = parcel.readValue(Float::class.java.classLoader) as? Float
        softSkills = parcel.readValue(Float::class.java.classLoader) as? Float
        hardSkills = parcel.readValue(Float::class.java.classLoader) as? Float
        languages = parcel.readValue(Float::class.java.classLoader) as? Float
        contacts = parcel.readValue(Float::class.java.classLoader) as? Float
        moods = parcel.readValue(Float::class.java.classLoader) as? Float
        media = parcel.readValue(Float::class.java.classLoader) as? Float
        socialMedia = parcel.readValue(Float::class.java.classLoader) as? Float
        legalFinances = parcel.readValue(Float::class.java.classLoader) as? Float
    }

    /**
     * writeValue tags each entry with its type, which is what lets a null Float be written and
     * read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(info)
        parcel.writeValue(company)
        parcel.writeValue(career)
        parcel.writeValue(experience)
        parcel.writeValue(hobbies)
        parcel.writeValue(softSkills)
        parcel.writeValue(hardSkills)
        parcel.writeValue(languages)
        parcel.writeValue(contacts)
        parcel.writeValue(moods)
        parcel.writeValue(media)
        parcel.writeValue(socialMedia)
        parcel.writeValue(legalFinances)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each constant's string is spelled like the matching property; for example, SOFT_SKILLS
     * carries softSkills.
     */
    enum class BLOCK(val block: String){
        INFO("info"),
        COMPANY("company"),
        CAREER("career"),
        EXPERIENCE("experience"),
        HOBBIES("hobbies"),
        SOFT_SKILLS("softSkills"),
        HARD_SKILLS("hardSkills"),
        LANGUAGES("languages"),
        CONTACTS("contacts"),
        MOODS("moods"),
        MEDIA("media"),
        SOCIAL_MEDIA("socialMedia"),
        LEGAL_FINANCES("legalFinances"),
    }


    companion object CREATOR : Parcelable.Creator<UserProgressByBlock> {

        /**
         * Holds eleven of the thirteen blocks, leaving out MOODS and MEDIA, in a different order
         * from the enum: CONTACTS comes second. It is one mutable list held by the companion, so a
         * change made through it is seen by every reader.
         */
        val DEFAULT_BLOCKS: ArrayList<BLOCK> = arrayListOf(BLOCK.INFO, BLOCK.CONTACTS, BLOCK.COMPANY,
            BLOCK.CAREER, BLOCK.LANGUAGES, BLOCK.EXPERIENCE, BLOCK.SOFT_SKILLS, BLOCK.HARD_SKILLS, BLOCK.HOBBIES, BLOCK.SOCIAL_MEDIA, BLOCK.LEGAL_FINANCES)

        override fun createFromParcel(parcel: Parcel): UserProgressByBlock {
            return UserProgressByBlock(parcel)
        }

        override fun newArray(size: Int): Array<UserProgressByBlock?> {
            return arrayOfNulls(size)
        }
    }
}
