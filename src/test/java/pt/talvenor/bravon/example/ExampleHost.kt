package pt.talvenor.bravon.example

import android.content.Context
import android.content.Intent
import java.util.Properties
import pt.talvenor.bravon.core.kit.BravonCoreKit
import pt.talvenor.bravon.core.kit.configs.EnvConfig
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.kit.BravonKit
import pt.talvenor.bravon.kit.R

/**
 * The host app's part, and no more: it reads its settings (host.properties and the API's
 * address), configures BravonCoreKit and BravonKit through their own members, and gives the intent
 * that opens the kit's launcher.
 */
object ExampleHost {

    fun configure(apiUrl: String) {
        val settings = Properties()
        ExampleHost::class.java.getResourceAsStream("/host.properties").use { settings.load(it) }
        val env = EnvConfig("local", 1, apiUrl, apiUrl, apiUrl, apiUrl, "local")
        env.appName = settings.getProperty("appName")
        // Only the constructor call matters here; its result is not kept.
        BravonCoreKit(
            settings.getProperty("appId"), settings.getProperty("appSecret"), env,
            settings.getProperty("package"), settings.getProperty("versionCode").toInt(),
            settings.getProperty("versionName")
        )
        // The value is split on commas, and each name is trimmed and must match a SERVICES
        // constant exactly. For example, "A, B" becomes valueOf("A") and valueOf("B"); an unknown
        // name throws IllegalArgumentException.
        BravonKit.menuItems = ArrayList(settings.getProperty("menuItems").split(",")
            .map { OrganizationServiceStatus.SERVICES.valueOf(it.trim()) })
        // Looks up, by reflection, the R.id field with the given name; an unknown name throws
        // NoSuchFieldException.
        BravonKit.defaultMenuItem = R.id::class.java.getField(settings.getProperty("defaultMenuItem")).getInt(null)
        BravonKit.showStartFillProfile = settings.getProperty("showStartFillProfile").toBoolean()
        BravonKit.portalUrl = apiUrl
        BravonKit.appVersionName = settings.getProperty("versionName")
        // A non-numeric versionCode throws NumberFormatException here, as it does in the
        // constructor call above.
        BravonKit.appVersionCode = settings.getProperty("versionCode").toInt()
        BravonKit.packageName = settings.getProperty("package")
        BravonKit.stripePublicKey = settings.getProperty("stripePublicKey")
    }

    fun launcherIntent(context: Context): Intent =
        context.packageManager.getLaunchIntentForPackage(context.packageName)!!
}
