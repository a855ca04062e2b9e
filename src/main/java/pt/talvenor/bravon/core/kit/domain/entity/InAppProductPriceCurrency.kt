/*
 * Holds a product's price, tax and total in one user currency, together with a rate, code and
 * symbol. InAppProduct prefers these values over its own whenever they are set. Nullable numbers
 * are written with writeValue and read back with readValue, so a missing value stays null after a
 * parcel round trip. The constructor reads in the same order writeToParcel writes.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class InAppProductPriceCurrency: Parcelable {
    var price: Int ?= null
    var tax: Int ?= null
    var total: Int ?= null
    var rate: Float ?= null
    var code: String ?= null
    var symbol: String ?= null

    constructor()

    constructor(parcel: Parcel) : this() {
        price = parcel.readValue(Int::class.java.classLoader) as? Int
        tax = parcel.readValue(Int::class.java.classLoader) as? Int
        total = parcel.readValue(Int::class.java.classLoader) as? Int
        // Any value read back that is not a Float, such as null, becomes null through the safe
        // cast.
        rate = parcel.readValue(Float::class.java.classLoader) as? Float
        code = parcel.readString()
        symbol = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(price)
        parcel.writeValue(tax)
        parcel.writeValue(total)
        parcel.writeValue(rate)
        parcel.writeString(code)
        parcel.writeString(symbol)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InAppProductPriceCurrency> {
        override fun createFromParcel(parcel: Parcel): InAppProductPriceCurrency {
            return InAppProductPriceCurrency(parcel)
        }

        override fun newArray(size: Int): Array<InAppProductPriceCurrency?> {
            return arrayOfNulls(size)
        }
    }
}
