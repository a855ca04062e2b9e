/*
 * Can be built from a User and a Place, taking the user's full name and phone. Travels as a
 * Parcelable with name, phone and address written and read in that order.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Where a print order goes: the recipient's name and phone and the address.
 */
class PrintOrderShipping() : Parcelable {
    var name: String? = null
    var phone: String? = null
    var address: Place? = null

    constructor(user: User, address: Place) : this() {
        // Name and phone are copied when the object is built, so later edits to the user do not
        // reach it. The Place is kept by reference.
        this.name = user.getFullName()
        this.phone = user.phone
        this.address = address
    }

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        phone = parcel.readString()
        address = parcel.readParcelable(Place::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeParcelable(address, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrintOrderShipping> {
        override fun createFromParcel(parcel: Parcel): PrintOrderShipping {
            return PrintOrderShipping(parcel)
        }

        override fun newArray(size: Int): Array<PrintOrderShipping?> {
            return arrayOfNulls(size)
        }
    }
}
