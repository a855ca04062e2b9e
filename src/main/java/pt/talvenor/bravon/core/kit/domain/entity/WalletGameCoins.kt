/*
 * Carries one game's coin total, its money value and currency, a completion flag and an isExpanded
 * flag, and lets Android pass it as a Parcelable; the parcel constructor reads the fields back in
 * the order writeToParcel writes them.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class WalletGameCoins() : Parcelable {

    //region - Properties

    //region - Object
    var game: Game? = null

    var coins: Int? = null

    var money: Float? = null

    var currency: String? = null

    var isCompleted: Boolean? = null

    var isExpanded: Boolean = false
    //endregion

    //endregion

    //region - Child
    constructor(parcel: Parcel) : this() {
        game = parcel.readParcelable(Game::class.java.classLoader)
        // writeValue stores a type tag with each value, so a null coins, money or isCompleted
        // comes back as null rather than zero or false.
        coins = parcel.readValue(Int::class.java.classLoader) as? Int
        money = parcel.readValue(Float::class.java.classLoader) as? Float
        currency = parcel.readString()
        isCompleted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        // Unlike the fields above, this cast has no null fallback; it holds because writeToParcel
        // always writes the non-null isExpanded property.
        isExpanded = parcel.readValue(Boolean::class.java.classLoader) as Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(game, flags)
        parcel.writeValue(coins)
        parcel.writeValue(money)
        parcel.writeString(currency)
        parcel.writeValue(isCompleted)
        parcel.writeValue(isExpanded)
    }

    override fun describeContents(): Int {
        return 0
    }


    //endregion

    //region - Serialization
    companion object CREATOR : Parcelable.Creator<WalletGameCoins> {
        override fun createFromParcel(parcel: Parcel): WalletGameCoins {
            return WalletGameCoins(parcel)
        }

        override fun newArray(size: Int): Array<WalletGameCoins?> {
            return arrayOfNulls(size)
        }
    }
    //endregion
}
