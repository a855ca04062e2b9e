/*
 * Travels as a Parcelable, with its nine strings written and read in one fixed order. toString
 * turns it into a single display line, preferring the separate parts over the single address text.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A postal address: an autocomplete result (id and address) or one typed in part by part.
 */
class Place() : Parcelable {
    var id: String? = null
    var address: String? = null
    var address_1: String? = null
    var address_2: String? = null
    var city: String? = null
    var zipCode: String? = null
    var state: String? = null
    var country: String? = null
    var countryCode: String? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        address = parcel.readString()
        address_1 = parcel.readString()
        address_2 = parcel.readString()
        city = parcel.readString()
        zipCode = parcel.readString()
        state = parcel.readString()
        country = parcel.readString()
        countryCode = parcel.readString()
    }

    /**
     * The parts joined with ", ", e.g. "Rua A 1, 1000-001, Lisboa, Portugal"; with no parts, the
     * address text.
     */
    override fun toString(): String {
        // id and countryCode are left out. Blank parts are dropped as well as nulls, and zipCode
        // comes before city. For example, only city "Porto" and country "Portugal" gives "Porto,
        // Portugal".
        val full = listOf(address_1, address_2, zipCode, city, state, country)
            .filter { !it.isNullOrBlank() }
            .joinToString(", ")
        // Falls back to address only when every part is blank. If address is null too, the result
        // is an empty string, never null.
        return if (full.isEmpty()) address ?: "" else full
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(address)
        parcel.writeString(address_1)
        parcel.writeString(address_2)
        parcel.writeString(city)
        parcel.writeString(zipCode)
        parcel.writeString(state)
        parcel.writeString(country)
        parcel.writeString(countryCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Place> {
        override fun createFromParcel(parcel: Parcel): Place {
            return Place(parcel)
        }

        override fun newArray(size: Int): Array<Place?> {
            return arrayOfNulls(size)
        }
    }
}
