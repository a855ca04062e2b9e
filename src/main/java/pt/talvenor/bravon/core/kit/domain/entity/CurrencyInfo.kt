/*
 * Wraps a single currency code as a Parcelable. Equality and hashing both depend on that code
 * alone, so instances work as set members or map keys.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A currency offered to the user, known by its code. Two with the same code are equal.
 */
class CurrencyInfo() : Parcelable {
    var code: String? = null

    constructor(parcel: Parcel) : this() {
        code = parcel.readString()
    }

    override fun equals(other: Any?): Boolean {
        return other is CurrencyInfo && code == other.code
    }

    override fun hashCode(): Int {
        // Matches equals: two instances with a null code are equal, and both hash to 0.
        return code?.hashCode() ?: 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CurrencyInfo> {
        override fun createFromParcel(parcel: Parcel): CurrencyInfo {
            return CurrencyInfo(parcel)
        }

        override fun newArray(size: Int): Array<CurrencyInfo?> {
            return arrayOfNulls(size)
        }
    }
}
