/*
 * Holds a device's registration details and carries them between Android components as a
 * Parcelable. The seven-argument constructor fills most fields from its arguments and takes
 * language, device type, OS release and model from the running device. The Parcel constructor and
 * writeToParcel move all thirteen fields in one fixed order, which both sides must keep identical.
 * _id and deviceName are set only by the Parcel constructor or by direct assignment.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

class UserDevice() : Parcelable {

    var _id: String? = null
    var deviceId: String? = null
    var location: GeoLocation? = null
    var country: String? = null
    var language: String? = null
    var deviceType: String? = null
    var deviceToken: String? = null
    var appVersion: String? = null
    var appBuild: Int = 0
    var soVersion: String? = null
    var model: String? = null
    var deviceName: String? = null
    var bundleId: String? = null

    constructor(
        deviceId: String?,
        deviceToken: String?,
        country: String?,
        location: GeoLocation?,
        appVersion: String?,
        appBuild: Int,
        bundleId: String?
    ) : this() {
        this.deviceId = deviceId
        this.location = location
        this.country = country
        // Language comes from the default locale at construction time, such as "pt" for a
        // Portuguese locale, and not from the arguments.
        this.language = Locale.getDefault().language
        this.deviceType = TYPE.ANDROID.type
        this.deviceToken = deviceToken
        this.appVersion = appVersion
        this.appBuild = appBuild
        this.soVersion = Build.VERSION.RELEASE
        // Manufacturer and model are joined with " - ", so manufacturer X and model Y are stored
        // as "X - Y".
        this.model = Build.MANUFACTURER + " - " + Build.MODEL
        this.bundleId = bundleId
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must be added at
     * the same position in both methods.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        deviceId = parcel.readString()
        location = parcel.readParcelable(GeoLocation::class.java.classLoader)
        country = parcel.readString()
        language = parcel.readString()
        deviceType = parcel.readString()
        deviceToken = parcel.readString()
        appVersion = parcel.readString()
        // appBuild is a non-null Int, so it travels as readInt/writeInt rather than as a string.
        appBuild = parcel.readInt()
        soVersion = parcel.readString()
        model = parcel.readString()
        deviceName = parcel.readString()
        bundleId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(deviceId)
        parcel.writeParcelable(location, flags)
        parcel.writeString(country)
        parcel.writeString(language)
        parcel.writeString(deviceType)
        parcel.writeString(deviceToken)
        parcel.writeString(appVersion)
        parcel.writeInt(appBuild)
        parcel.writeString(soVersion)
        parcel.writeString(model)
        parcel.writeString(deviceName)
        parcel.writeString(bundleId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserDevice> {
        override fun createFromParcel(parcel: Parcel): UserDevice {
            return UserDevice(parcel)
        }

        override fun newArray(size: Int): Array<UserDevice?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * This is the only constant; its type string is what the seven-argument constructor stores in
     * deviceType.
     */
    enum class TYPE(var type: String) {
        ANDROID("android")
    }


}
