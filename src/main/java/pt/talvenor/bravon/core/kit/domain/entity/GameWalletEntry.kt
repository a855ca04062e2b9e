/*
 * Models one game's wallet line, with its coin and euro values and completion flag, and passes it
 * between Android components as a Parcelable. The Parcel constructor reads the fields in the same
 * order writeToParcel writes them. Any change to one side must be mirrored in the other.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class GameWalletEntry : Parcelable {
    var id: String? = null
    var gameId: String? = null
    var gameName: String? = null
    var valueCoins: Int? = null
    var valueEuros: Float? = null
    var isCompleted: Boolean? = null
    /**
     * Non-null, unlike the other flags, so it travels as a single byte: 1 for true, 0 for false.
     */
    var isExpanded : Boolean = false

    constructor()

    constructor(parcel: Parcel) {
        id = parcel.readString()
        gameId = parcel.readString()
        gameName = parcel.readString()
        // writeValue tags the boxed Int with its type, so readValue returns an Integer that the
        // safe cast keeps; a written null comes back as null.
        valueCoins = parcel.readValue(Float::class.java.classLoader) as? Int
        valueEuros = parcel.readValue(Float::class.java.classLoader) as? Float
        isCompleted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        // Any non-zero byte reads as true, matching the 1/0 written by writeToParcel.
        isExpanded = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(gameId)
        parcel.writeString(gameName)
        parcel.writeValue(valueCoins)
        parcel.writeValue(valueEuros)
        parcel.writeValue(isCompleted)
        parcel.writeByte(if (isExpanded) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameWalletEntry> {
        override fun createFromParcel(parcel: Parcel): GameWalletEntry {
            return GameWalletEntry(parcel)
        }

        override fun newArray(size: Int): Array<GameWalletEntry?> {
            return arrayOfNulls(size)
        }
    }
}
