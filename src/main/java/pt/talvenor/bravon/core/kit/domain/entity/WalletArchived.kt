package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Archived wallet entry. type tells which of coupon or voucher is filled. The other is expected to
 * stay null.
 */
class WalletArchived() : Parcelable {

    //region - Properties

    //region - Object
    var type: String? = null // [string] Checked values - coupon / Voucher
    var coupon: Coupon? = null
    var voucher: Voucher? = null
    //endregion

    //endregion

    //region - Child
    constructor(parcel: Parcel) : this() {
        // The read order must match writeToParcel: type, coupon, voucher.
        type = parcel.readString()
        coupon = parcel.readParcelable(Coupon::class.java.classLoader)
        voucher = parcel.readParcelable(Voucher::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeParcelable(coupon, flags)
        parcel.writeParcelable(voucher, flags)
    }

    override fun describeContents(): Int {
        return 0
    }


    //endregion

    //region - Enums
    enum class Type(val id: Int, val key: String) {
        /**
         * The key is the lowercase string compared against type.
         */
        COUPON(0, "coupon"), // On type , coupon property will be on answer
        VOUCHER(1, "voucher"), // On type , voucher property will be on answer
    }
    //endregion

    //region - Serialization
    companion object CREATOR : Parcelable.Creator<WalletArchived> {
        override fun createFromParcel(parcel: Parcel): WalletArchived {
            return WalletArchived(parcel)
        }

        override fun newArray(size: Int): Array<WalletArchived?> {
            return arrayOfNulls(size)
        }
    }
    //endregion
}
