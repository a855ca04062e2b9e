/*
 * Holds a merchant name and code and makes them Parcelable, writing and reading name then code in
 * that order so the Parcel constructor, reached through CREATOR, rebuilds the same pair.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class MerchantCode() : Parcelable {

    var name: String? = null
    var code: String? = null

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        code = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MerchantCode> {
        override fun createFromParcel(parcel: Parcel): MerchantCode {
            return MerchantCode(parcel)
        }

        override fun newArray(size: Int): Array<MerchantCode?> {
            return arrayOfNulls(size)
        }
    }
}
