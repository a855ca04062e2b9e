/*
 * Carries one leaderboard row across Android components as a Parcel: the owning user, scores,
 * points, position, posBalance and unity. The numbers default to 0, and owner and unity default to
 * null.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class LeaderBoardUser() : Parcelable {

    var owner: User? = null
    var scores: Int = 0
    var points: Int = 0
    var position: Int = 0
    var posBalance: Int = 0
    var unity: String? = null

    /**
     * Reads in the same order as writeToParcel writes. The four ints are read by position, so
     * reordering either side silently swaps their values.
     */
    constructor(parcel: Parcel) : this() {
        owner = parcel.readParcelable(User::class.java.classLoader)
        scores = parcel.readInt()
        points = parcel.readInt()
        position = parcel.readInt()
        posBalance = parcel.readInt()
        unity = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(owner, flags)
        parcel.writeInt(scores)
        parcel.writeInt(points)
        parcel.writeInt(position)
        parcel.writeInt(posBalance)
        parcel.writeString(unity)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LeaderBoardUser> {
        override fun createFromParcel(parcel: Parcel): LeaderBoardUser {
            return LeaderBoardUser(parcel)
        }

        override fun newArray(size: Int): Array<LeaderBoardUser?> {
            return arrayOfNulls(size)
        }
    }
}
