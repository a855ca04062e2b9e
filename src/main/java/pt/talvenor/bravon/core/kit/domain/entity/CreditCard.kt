/*
 * Lets a saved card be written to and rebuilt from a Parcel. The four strings go in one fixed
 * order, id, brand, last4, logo, so a change to the order on one side must be made on the other
 * too.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A saved payment card as the credit-card routes return it.
 */
class CreditCard() : Parcelable {
    var id: String? = null
    var brand: String? = null
    var last4: String? = null
    var logo: String? = null

    constructor(parcel: Parcel) : this() {
        // readString gives back null for a field written as null, so absent values stay absent.
        id = parcel.readString()
        brand = parcel.readString()
        last4 = parcel.readString()
        logo = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(brand)
        parcel.writeString(last4)
        parcel.writeString(logo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreditCard> {
        override fun createFromParcel(parcel: Parcel): CreditCard {
            return CreditCard(parcel)
        }

        override fun newArray(size: Int): Array<CreditCard?> {
            return arrayOfNulls(size)
        }
    }
}
