package pt.talvenor.bravon.core.kit

import android.content.Context
import pt.talvenor.bravon.core.kit.configs.EnvConfig
import pt.talvenor.bravon.core.kit.domain.service.dataManager.PreferencesHelper
import pt.talvenor.bravon.core.kit.helpers.Preferences

/**
 * The core kit's settings. The host app creates it once with its own values; the new instance is
 * the one every manager reads.
 */
class BravonCoreKit(
    val APP_ID: String,
    val APP_SECRET: String,
    val ENV: EnvConfig,
    val PACKAGE: String,
    val VERSION_CODE: Int,
    val VERSION_NAME: String
) {
    init {
        instance = this
    }

    companion object {
        @get:JvmName("current")
        lateinit var instance: BravonCoreKit
            private set

        fun getInstance(): BravonCoreKit = instance

        fun isLogged(context: Context): Boolean =
            Preferences.getInstance(PreferencesHelper.getInstance(context)).isLogged
    }
}
