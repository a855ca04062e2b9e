/*
 * Describes a user's Stripe state: a status string, account and customer ids, a reject reason, and
 * a nested StripeAccountStatus with three flags. Both classes parcel their fields positionally,
 * reading in the order they write. The nested object travels inside the outer parcel through
 * writeParcelable. STATUS lists the known status keys and compares them against the raw status
 * string.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class UserStripe : Parcelable {

    /**
     * Stored as a raw string; STATUS.equal is how it is matched against the known keys.
     */
    var status: String? = null
    var accountId: String? = null
    var customerId: String? = null
    var rejectReason: String? = null
    var account: StripeAccountStatus? = null

    constructor()
    constructor(parcel: Parcel): this() {
        status = parcel.readString()
        accountId = parcel.readString()
        customerId = parcel.readString()
        rejectReason = parcel.readString()
        // The nested class's loader lets readParcelable find StripeAccountStatus.CREATOR. A null
        // account written by writeParcelable comes back as null.
        account = parcel.readParcelable(StripeAccountStatus::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(accountId)
        parcel.writeString(customerId)
        parcel.writeString(rejectReason)
        parcel.writeParcelable(account, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserStripe> {
        override fun createFromParcel(parcel: Parcel): UserStripe {
            return UserStripe(parcel)
        }

        override fun newArray(size: Int): Array<UserStripe?> {
            return arrayOfNulls(size)
        }
    }

    enum class STATUS(val stat: String){
        NOT_CONFIGURED("not_configured"),
        PENDING("pending"),
        VERIFIED("verified"),
        UNVERIFIED("unverified");

        /**
         * Exact, case-sensitive match: PENDING.equal("pending") is true, and
         * PENDING.equal("Pending") is false.
         */
        fun equal(key: String): Boolean{
            return this.stat == key
        }
    }


    class StripeAccountStatus() : Parcelable{

        var paymentsEnabled: Boolean? = null
        var payoutsEnabled: Boolean? = null
        var idNumberProvided: Boolean? = null

        constructor(parcel: Parcel):this() {
            // Each flag is a nullable Boolean parceled with writeValue, so an unknown flag stays
            // null instead of turning into false.
            paymentsEnabled = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
            payoutsEnabled = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
            idNumberProvided = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(paymentsEnabled)
            parcel.writeValue(payoutsEnabled)
            parcel.writeValue(idNumberProvided)
        }

        override fun describeContents(): Int {
            return 0
        }


        companion object CREATOR : Parcelable.Creator<StripeAccountStatus> {
            override fun createFromParcel(parcel: Parcel): StripeAccountStatus {
                return StripeAccountStatus(parcel)
            }

            override fun newArray(size: Int): Array<StripeAccountStatus?> {
                return arrayOfNulls(size)
            }
        }
    }
}
