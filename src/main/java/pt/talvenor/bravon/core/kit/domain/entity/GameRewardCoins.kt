/*
 * Holds two optional coin amounts for a reward and works out which one is credited. It also
 * carries them across Android Parcels, with the Parcel constructor reading values in the same
 * order that writeToParcel writes them.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * DESCRIÇÃO: Classe com a informação das moedas da recompensa
 */
class GameRewardCoins() : Parcelable {

    /*
     * PROPERTIES
     ***********************************************************************/
    var score: Int? = null
    /**
     * When set, winner takes priority over score in getWinCoins: winner null and score 40 credits
     * 40, and both null credits 0.
     */
    var winner: Int? = null

    /*
     * CONSTRUCTOR
     ***********************************************************************/
    constructor(parcel: Parcel) : this() {
        // readValue returns boxed objects, so a null stored by writeValue comes back as null;
        // score must be read before winner to match writeToParcel.
        score = parcel.readValue(Int::class.java.classLoader) as? Int
        winner = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /*
     * METHODS
     ***********************************************************************/
    /**
     * Moedas a creditar ao User
     */
    fun getWinCoins() = winner ?: score ?: 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue is used rather than writeInt so that null amounts survive the round trip.
        parcel.writeValue(score)
        parcel.writeValue(winner)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameRewardCoins> {
        override fun createFromParcel(parcel: Parcel): GameRewardCoins {
            return GameRewardCoins(parcel)
        }

        override fun newArray(size: Int): Array<GameRewardCoins?> {
            return arrayOfNulls(size)
        }
    }

}
