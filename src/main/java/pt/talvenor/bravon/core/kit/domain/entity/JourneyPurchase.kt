/*
 * Carries a journey reference as a plain string, a price and a currency across components as a
 * Parcel, and the constructor reads the three fields in the order writeToParcel writes them.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class JourneyPurchase() : Parcelable {
    var journey: String? = null
    var price: Int? = null
    var currency: String? = null

    constructor(parcel: Parcel) : this() {
        journey = parcel.readString()
        // Going through readValue keeps a missing price null instead of turning it into 0.
        price = parcel.readValue(Int::class.java.classLoader) as? Int
        currency = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(journey)
        parcel.writeValue(price)
        parcel.writeString(currency)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JourneyPurchase> {
        override fun createFromParcel(parcel: Parcel): JourneyPurchase {
            return JourneyPurchase(parcel)
        }

        override fun newArray(size: Int): Array<JourneyPurchase?> {
            return arrayOfNulls(size)
        }
    }
}
