/*
 * Reads the device's Android ID from secure settings, used as the device identifier in socket
 * handshakes.
 */
package pt.talvenor.bravon.core.kit.domain.service.push

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

@SuppressLint("HardwareIds")
object GCM {

    fun getDeviceID(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

}
