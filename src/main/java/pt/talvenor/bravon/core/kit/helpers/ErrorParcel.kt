package pt.talvenor.bravon.core.kit.helpers

import android.os.Parcel
import android.os.Parcelable

/**
 * What AppError's CREATOR reads back from a parcel: the fields AppError.writeToParcel wrote, in
 * the same order, and the AppError whose key they carry.
 */
class ErrorParcel(parcel: Parcel) : Parcelable {
    val code = parcel.readValue(Int::class.java.classLoader) as? Int
    val key = parcel.readString()
    val messageId = parcel.readValue(Int::class.java.classLoader) as? Int
    val message = parcel.readString()

    val error: AppError
        get() = AppError.find(key)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(code)
        parcel.writeString(key)
        parcel.writeValue(messageId)
        parcel.writeString(message)
    }

    override fun describeContents(): Int = 0
}
