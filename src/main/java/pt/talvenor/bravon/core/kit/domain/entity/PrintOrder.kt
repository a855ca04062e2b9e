/*
 * Bundles an amount, a currency code and shipping details into a Parcelable, which rebuilds itself
 * field by field in the same order it writes them.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class PrintOrder() : Parcelable {
    var amount: Int? = null
    var currency: String? = null
    var shipping: PrintOrderShipping? = null

    constructor(parcel: Parcel) : this() {
        // amount goes through writeValue and readValue, so a missing amount comes back as null
        // rather than 0.
        amount = parcel.readValue(Int::class.java.classLoader) as? Int
        currency = parcel.readString()
        shipping = parcel.readParcelable(PrintOrderShipping::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(amount)
        parcel.writeString(currency)
        parcel.writeParcelable(shipping, flags)
    }

    /**
     * Builds a JSON-shaped string by concatenation, and shipping contributes whatever its own
     * toString returns.
     */
    override fun toString(): String {
        return "{ \"amount\": " + amount + ", \"currency\": \"" + currency + "\", \"shipping\": " + shipping + " }"
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrintOrder> {
        override fun createFromParcel(parcel: Parcel): PrintOrder {
            return PrintOrder(parcel)
        }

        override fun newArray(size: Int): Array<PrintOrder?> {
            return arrayOfNulls(size)
        }
    }
}
