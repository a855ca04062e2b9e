/*
 * Carries seven nullable integer counters and moves them through Android Parcels. The secondary
 * constructor reads the values in exactly the order writeToParcel writes them, and CREATOR wraps
 * that constructor so the framework can rebuild instances; adding or reordering a field requires
 * changing both sides together.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class BadgeAPI() : Parcelable {
    var chat: Int? = null
    var games: Int? = null
    var validations: Int? = null
    var wall: Int? = null
    var faq: Int? = null
    var taskValidations: Int? = null
    var total: Int? = null

    constructor(parcel: Parcel) : this() {
        // readValue keeps null distinct from zero, and the safe cast turns any non-Int value into
        // null instead of throwing.
        chat = parcel.readValue(Int::class.java.classLoader) as? Int
        games = parcel.readValue(Int::class.java.classLoader) as? Int
        validations = parcel.readValue(Int::class.java.classLoader) as? Int
        wall = parcel.readValue(Int::class.java.classLoader) as? Int
        faq = parcel.readValue(Int::class.java.classLoader) as? Int
        taskValidations = parcel.readValue(Int::class.java.classLoader) as? Int
        total = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(chat)
        parcel.writeValue(games)
        parcel.writeValue(validations)
        parcel.writeValue(wall)
        parcel.writeValue(faq)
        parcel.writeValue(taskValidations)
        parcel.writeValue(total)
    }

    /**
     * Zero signals that no special objects such as file descriptors are in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable machinery looks up a static field named CREATOR, which this named companion
     * object provides.
     */
    companion object CREATOR : Parcelable.Creator<BadgeAPI> {
        override fun createFromParcel(parcel: Parcel): BadgeAPI {
            return BadgeAPI(parcel)
        }

        override fun newArray(size: Int): Array<BadgeAPI?> {
            return arrayOfNulls(size)
        }
    }
}
