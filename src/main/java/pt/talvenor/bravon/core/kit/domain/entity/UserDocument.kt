/*
 * Pairs a document type with a stored file and makes the pair Parcelable. Equality depends on the
 * type and the file's url, not on object identity.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class UserDocument() : Parcelable {

    var type: String? = null
    var file: FileServer? = null

    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
        file = parcel.readParcelable(FileServer::class.java.classLoader)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is UserDocument) return false
        // Two documents match when their types are equal and their file urls are equal, so two
        // documents with null files and the same type are equal.
        return type == other.type && file?.url == other.file?.url
    }

    override fun hashCode(): Int {
        // The hash uses only the url, which agrees with equals because equal documents share a
        // url; a null file or null url hashes to 0.
        return file?.url?.hashCode() ?: 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeParcelable(file, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserDocument> {
        override fun createFromParcel(parcel: Parcel): UserDocument {
            return UserDocument(parcel)
        }

        override fun newArray(size: Int): Array<UserDocument?> {
            return arrayOfNulls(size)
        }
    }
}
