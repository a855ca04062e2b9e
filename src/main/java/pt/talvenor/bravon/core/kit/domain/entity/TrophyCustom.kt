/*
 * Holds a custom trophy's id, name, description and icon, and carries them across Android
 * components as a Parcelable. The id-only constructor is what Trophy's JSON deserializer falls
 * back to when it receives just an id string, leaving the other fields null.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class TrophyCustom() : Parcelable {
    var _id: String? = null
    var description: String? = null
    var name: String? = null
    var icon: ImageServer? = null


    constructor(_id: String?) : this() {
        this._id = _id
    }

    constructor(_id: String, name: String) : this() {
        this._id = _id
        this.name = name
    }

    /**
     * Read order must mirror writeToParcel exactly; any mismatch shifts every later read onto the
     * wrong field.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        description = parcel.readString()
        name = parcel.readString()
        icon = parcel.readParcelable(ImageServer::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(description)
        parcel.writeString(name)
        parcel.writeParcelable(icon, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TrophyCustom> {
        override fun createFromParcel(parcel: Parcel): TrophyCustom {
            return TrophyCustom(parcel)
        }

        override fun newArray(size: Int): Array<TrophyCustom?> {
            return arrayOfNulls(size)
        }
    }
}
