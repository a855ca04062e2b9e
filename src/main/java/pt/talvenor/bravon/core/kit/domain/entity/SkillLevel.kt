/*
 * Holds a skill level's name and icon as nullable strings and parcels both, reading them back in
 * write order.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class SkillLevel() : Parcelable {
    var name: String? = null
    var icon: String? = null

    constructor(parcel: Parcel) : this() {
        // The order must match writeToParcel: name first, then icon.
        name = parcel.readString()
        icon = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SkillLevel> {
        override fun createFromParcel(parcel: Parcel): SkillLevel {
            return SkillLevel(parcel)
        }

        override fun newArray(size: Int): Array<SkillLevel?> {
            return arrayOfNulls(size)
        }
    }
}
