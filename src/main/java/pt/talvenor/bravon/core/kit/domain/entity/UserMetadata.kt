/*
 * Groups two optional nested parcelables, a Jira holding one accountId string and a MerchantCode.
 * They pass through a Parcel by delegating to each class's own writeToParcel and creator. The
 * nested Jira class has its own creator, so it can be restored alone or inside a UserMetadata.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class UserMetadata() : Parcelable {

    var jira: Jira? = null
    var mcc: MerchantCode? = null

    /**
     * Fields are read in the order they were written, jira then mcc; readParcelable gives null
     * back wherever writeParcelable was given null.
     */
    constructor(parcel: Parcel) : this() {
        jira = parcel.readParcelable(Jira::class.java.classLoader)
        mcc = parcel.readParcelable(Jira::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(jira, flags)
        parcel.writeParcelable(mcc, flags)
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * A nested Parcelable whose only state is the accountId string.
     */
    class Jira() : Parcelable {

        var accountId: String? = null

        constructor(parcel: Parcel) : this() {
            accountId = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(accountId)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion is named CREATOR so that readParcelable can find this class's creator when
         * a UserMetadata is restored.
         */
        companion object CREATOR : Parcelable.Creator<Jira> {
            override fun createFromParcel(parcel: Parcel): Jira {
                return Jira(parcel)
            }

            override fun newArray(size: Int): Array<Jira?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<UserMetadata> {
        override fun createFromParcel(parcel: Parcel): UserMetadata {
            return UserMetadata(parcel)
        }

        override fun newArray(size: Int): Array<UserMetadata?> {
            return arrayOfNulls(size)
        }
    }

}
