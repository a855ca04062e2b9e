/*
 * Holds three fixed environment configurations and finds one by its name field, returning null
 * when none matches. The instances are shared singletons with mutable fields, so a change made
 * through one reference is seen by every caller that looks it up.
 */
package pt.talvenor.bravon.core.kit.configs

object BravonKitEnv {
    val DEV =
            EnvConfig(
                    "development",
                    1,
                    "https://gamification-api-dev.example",
                    "https://gamification-api-dev.example",
                    "https://gamification-admin-dev.example",
                    "https://store-dev.example",
                    "dev")
    val TEST =
            EnvConfig(
                    "staging",
                    1,
                    "https://gamification-api-test.example",
                    "https://gamification-api-test.example",
                    "https://gamification-admin-test.example",
                    "https://store-test.example",
                    "test")
    val PROD =
            EnvConfig(
                    "production",
                    1,
                    "https://api.example",
                    "https://api.example",
                    "https://portal.example",
                    "https://store.example",
                    "")

    /**
     * Scans DEV, TEST, PROD in order with exact, case-sensitive equality; "staging" returns TEST,
     * while "Staging" matches nothing and yields null.
     */
    fun getEnvironmentByName(name: String): EnvConfig? {
        for (v in arrayListOf(DEV, TEST, PROD)) {
            if (v.name == name) {
                return v
            }
        }
        return null
    }
}
