/*
 * Describes one deployment environment's endpoints, version and prefix, plus an app name assigned
 * later, which together build a database version name.
 */
package pt.talvenor.bravon.core.kit.configs

class EnvConfig(
        var name: String,
        var version: Int,
        var apiURL: String,
        var socketURL: String,
        var portalURL: String,
        var storeURL: String,
        var preffix: String
) {
    // This variable is set at runtime
    lateinit var appName: String

    /**
     * Needs appName assigned first or it throws; appName "app", preffix "dev", version 1 give
     * "_app_dev_1".
     */
    fun getDatabaseVersionName(): String {
        return "_${appName}_${preffix}_${version}"
    }

    /**
     * Alias that reads and writes portalURL itself.
     */
    var portalUrl: String
        get() = this.portalURL
        set(portalURL) {
            this.portalURL = portalURL
        }

    var storeUrl: String
        get() = this.storeURL
        set(storeURL) {
            this.storeURL = storeURL
        }

}
