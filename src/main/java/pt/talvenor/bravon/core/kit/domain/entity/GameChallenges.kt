/*
 * Groups a challenge's settings, a static flag, a unity string and three score values kept as
 * strings, into a Parcelable value. Fields are written and read in one fixed order. The flag goes
 * through writeValue and readValue so that a null flag survives the round trip.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class GameChallenges() : Parcelable {
    var isStatic: Boolean? = null
    var unity: String? = null
    var scoreTarget: String? = null
    var scoreApproved: String? = null
    var scoreRejected: String? = null

    constructor(parcel: Parcel) : this() {
        isStatic = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        unity = parcel.readString()
        scoreTarget = parcel.readString()
        scoreApproved = parcel.readString()
        scoreRejected = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(isStatic)
        parcel.writeString(unity)
        parcel.writeString(scoreTarget)
        parcel.writeString(scoreApproved)
        parcel.writeString(scoreRejected)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Maps each challenge kind to the lowercase string it is keyed by, e.g. COINS.status is
     * "coins".
     */
    enum class ChallengeType(
        val status: String) {
        POINTS("points"),
        COINS("coins")
    }

    companion object CREATOR : Parcelable.Creator<GameChallenges> {
        override fun createFromParcel(parcel: Parcel): GameChallenges {
            return GameChallenges(parcel)
        }

        override fun newArray(size: Int): Array<GameChallenges?> {
            return arrayOfNulls(size)
        }
    }
}
