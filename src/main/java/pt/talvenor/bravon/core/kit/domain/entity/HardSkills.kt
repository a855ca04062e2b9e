/*
 * Holds one hard skill record with an id, name, flag, level and nested SkillLevel, and passes it
 * between Android components as a Parcelable. The parcel constructor reads fields in exactly the
 * order writeToParcel writes them. Equality and hashing use only _id, so two records with the same
 * _id match in sets and maps even when other fields differ.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class HardSkills: Parcelable {
    var _id: String ?= null
    var name: String ?= null
    var value: Boolean ?= null
    var level: Int ?= null
    var skillLevel: SkillLevel ?= null

    constructor()

    /**
     * Nulls in the primitive fields do not survive the round trip: a null value comes back as
     * false and a null level comes back as 0.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        name = parcel.readString()
        value = parcel.readInt() != 0
        level = parcel.readInt()
        skillLevel = parcel.readParcelable(ImageServer::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(name)
        parcel.writeInt((if(value == true) 1 else 0))
        parcel.writeInt(level ?: 0)
        parcel.writeParcelable(skillLevel, flags)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is HardSkills) return false
        // Two records whose _id is null are equal here, because null == null in Kotlin.
        return _id == other._id
    }

    override fun hashCode(): Int {
        return _id?.hashCode() ?: 0
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HardSkills> {
        override fun createFromParcel(parcel: Parcel): HardSkills {
            return HardSkills(parcel)
        }

        override fun newArray(size: Int): Array<HardSkills?> {
            return arrayOfNulls(size)
        }
    }
}
