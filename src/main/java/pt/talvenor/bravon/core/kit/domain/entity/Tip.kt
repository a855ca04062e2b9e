/*
 * Carries one tip record through a Parcel. The record holds a type, an amount in a currency, a
 * converted flag and two Long values. Every field is nullable. The constructor reads the fields in
 * exactly the order writeToParcel writes them.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class Tip() : Parcelable {
    var _id: String? = null
    var type: String? = null
    var amount: Int? = null
    var currency: String? = null
    var converted: Boolean? = null
    var createdAt: Long? = null
    var availableOn: Long? = null

    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        type = parcel.readString()
        amount = parcel.readValue(Int::class.java.classLoader) as? Int
        currency = parcel.readString()
        // converted is boxed the same way, so an unknown state stays null instead of becoming
        // false.
        converted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        // createdAt and availableOn are written with writeValue as Long and read back in the same
        // order.
        createdAt = parcel.readValue(Long::class.java.classLoader) as? Long
        availableOn = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order here must stay the same as in the Parcel constructor, and swapping two writes
        // would shift every value after them into the wrong field.
        parcel.writeString(_id)
        parcel.writeString(type)
        parcel.writeValue(amount)
        parcel.writeString(currency)
        parcel.writeValue(converted)
        parcel.writeValue(createdAt)
        parcel.writeValue(availableOn)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Tip> {
        override fun createFromParcel(parcel: Parcel): Tip {
            return Tip(parcel)
        }

        override fun newArray(size: Int): Array<Tip?> {
            return arrayOfNulls(size)
        }
    }
}
