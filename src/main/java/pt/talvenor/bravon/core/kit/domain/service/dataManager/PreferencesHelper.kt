/*
 * Wraps one private SharedPreferences file with typed get and put helpers plus access-token
 * storage. Every put and remove goes through edit() and apply(), so the change is visible to later
 * reads at once while the disk write happens in the background. The companion fixes the file name
 * and key strings and keeps one lazily created helper, and KEY_ACCESS_TOKEN is the only key this
 * class itself uses.
 */
package pt.talvenor.bravon.core.kit.domain.service.dataManager

import android.content.Context
import android.content.SharedPreferences

import pt.talvenor.bravon.core.kit.BravonCoreKit

class PreferencesHelper(context: Context) {

    val preferences: SharedPreferences

    init {
        this.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    fun clear() {
        // Removes every key in this file, the access token included, not only the ones listed in
        // the companion.
        preferences.edit().clear().apply()
    }

    fun getInt(preferenceKey: String, preferenceDefaultValue: Int): Int =
        preferences.getInt(preferenceKey, preferenceDefaultValue)

    fun putInt(preferenceKey: String, preferenceValue: Int) {
        preferences.edit().putInt(preferenceKey, preferenceValue).apply()
    }

    fun getLong(preferenceKey: String, preferenceDefaultValue: Long): Long =
        preferences.getLong(preferenceKey, preferenceDefaultValue)

    fun putLong(preferenceKey: String, preferenceValue: Long) {
        preferences.edit().putLong(preferenceKey, preferenceValue).apply()
    }

    fun getFloat(preferenceKey: String, preferenceDefaultValue: Float): Float =
        preferences.getFloat(preferenceKey, preferenceDefaultValue)

    fun putFloat(preferenceKey: String, preferenceValue: Float) {
        preferences.edit().putFloat(preferenceKey, preferenceValue).apply()
    }

    fun getBoolean(preferenceKey: String, preferenceDefaultValue: Boolean): Boolean =
        preferences.getBoolean(preferenceKey, preferenceDefaultValue)

    fun putBoolean(preferenceKey: String, preferenceValue: Boolean) {
        preferences.edit().putBoolean(preferenceKey, preferenceValue).apply()
    }

    fun getString(preferenceKey: String, preferenceDefaultValue: String): String? =
        preferences.getString(preferenceKey, preferenceDefaultValue)

    fun putString(preferenceKey: String, preferenceValue: String) {
        preferences.edit().putString(preferenceKey, preferenceValue).apply()
    }

    fun putStringSet(preferenceKey: String, stringSet: Set<String>) {
        preferences.edit().putStringSet(preferenceKey, stringSet).apply()
    }

    /**
     * Returns null when the key is absent, since null is the default passed.
     */
    fun getStringSet(preferenceKey: String): Set<String>? = preferences.getStringSet(preferenceKey, null)

    fun putAccessToken(accessToken: String) {
        this.preferences.edit().putString(KEY_ACCESS_TOKEN, accessToken).apply()
    }

    fun getAccessToken(): String? {
        return this.preferences.getString(KEY_ACCESS_TOKEN, null)
    }

    /**
     * Deletes just the access token, and the other keys stay until clear is called.
     */
    fun removeToken() {
        this.preferences.edit().remove(KEY_ACCESS_TOKEN).apply()
    }

    companion object {

        private var INSTANCE: PreferencesHelper? = null

        /**
         * Evaluated when the companion is first used, so BravonCoreKit.instance must already be
         * set or the !! throws; the environment's database version name is appended, giving each
         * version its own file.
         */
        val PREF_NAME = "pref_settings" + BravonCoreKit.instance!!.ENV.getDatabaseVersionName()

        val KEY_LOGGED = "logged"
        val KEY_ACCESS_TOKEN = "authToken"
        val KEY_TIME_SPLASH_SCREEN = "splashScreen"
        val KEY_DIFF_TIME = "diffTime"
        val KEY_NOTIFICATION_COUNT = "notifications"

        // LicenseError
        val KEY_REVOKED = "revoked"
        val KEY_LICENSE_EXPIRED = "licenceExpired"

        /**
         * Not synchronized: the first call's context creates the helper, and the contexts of later
         * calls are ignored.
         */
        fun getInstance(context: Context): PreferencesHelper {
            if (INSTANCE == null) {
                INSTANCE = PreferencesHelper(context)
            }
            return INSTANCE as PreferencesHelper
        }
    }
}
