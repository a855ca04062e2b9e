/*
 * Pairs a rating value with a total count, parcels both with writeValue, and offers the value as a
 * one-decimal string.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class UserRating : Parcelable {

    var value: Float = 0f
    var total: Int = 0

    constructor()

    constructor(parcel: Parcel) : this() {
        // These casts are non-null, so a parcel holding null or another type at these positions
        // throws instead of yielding a default.
        value = parcel.readValue(Float::class.java.classLoader) as Float
        total = parcel.readValue(Int::class.java.classLoader) as Int
    }

    /**
     * JvmName renames this getter so it does not clash on the JVM with the getValueAsString
     * function it delegates to.
     */
    val valueAsString: String @JvmName("valueAsStringValue") get() = getValueAsString()

    fun getValueAsString(): String {
        // Uses the default locale; for example, 4.25 gives 4.3, or 4,3 where the locale writes
        // decimals with a comma.
        return String.format("%.1f", value)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(value)
        parcel.writeValue(total)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserRating> {
        override fun createFromParcel(parcel: Parcel): UserRating {
            return UserRating(parcel)
        }

        override fun newArray(size: Int): Array<UserRating?> {
            return arrayOfNulls(size)
        }
    }
}
