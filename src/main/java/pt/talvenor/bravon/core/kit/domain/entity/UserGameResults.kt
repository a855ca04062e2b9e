/*
 * Holds a game and its leader board and parcels both. It finds a user's rank and points by
 * matching owner ids in the leader board list.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class UserGameResults() : Parcelable {

    var game: Game? = null
    var leaderBoard: List<LeaderBoardUser>? = null

    constructor(parcel: Parcel) : this() {
        game = parcel.readParcelable(Game::class.java.classLoader)
        // Reads the list with LeaderBoardUser's creator to match writeTypedList, so a null list
        // that was written comes back as null.
        leaderBoard = parcel.createTypedArrayList(LeaderBoardUser)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(game, flags)
        parcel.writeTypedList(leaderBoard)
    }

    override fun describeContents(): Int {
        return 0
    }

    // 1-based position in the leader board, 0 when the user is not listed
    fun getUserRanking(ownerId: String): Int {
        // indexOfFirst gives -1 on a miss, and a null board also falls back to -1; adding 1 turns
        // the third entry into 3 and a miss into 0.
        return (leaderBoard?.indexOfFirst { it.owner?._id == ownerId } ?: -1) + 1
    }

    fun getUserPoints(ownerId: String): Int {
        // Uses the same search as getUserRanking, and a missing user or a null board returns 0
        // points.
        val indexUser = leaderBoard?.indexOfFirst { it.owner?._id == ownerId } ?: -1
        if (indexUser == -1) {
            return 0
        }
        return leaderBoard?.get(indexUser)?.points ?: 0
    }

    companion object CREATOR : Parcelable.Creator<UserGameResults> {
        override fun createFromParcel(parcel: Parcel): UserGameResults {
            return UserGameResults(parcel)
        }

        override fun newArray(size: Int): Array<UserGameResults?> {
            return arrayOfNulls(size)
        }
    }

}
