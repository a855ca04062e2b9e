/*
 * Implements LanguageManagerProtocol by building LanguageAPIService instances from BaseApiManager
 * and passing each request through the inherited OAuthMiddlewareObservable wrapper. The country
 * and language lists always use oAuth. The available-language list uses oAuth when a user token is
 * present and otherwise uses basic auth with the app credentials. The companion object hands out
 * one lazily created instance.
 */
package pt.talvenor.bravon.core.kit.domain.manager.language

import android.content.Context
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.BravonCoreKit
import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.Language
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class LanguageManager: OAuthMiddleware, LanguageManagerProtocol {
    constructor(authTokenManager: AuthTokenManager, baseApiManager: BaseApiManager<LanguageAPIService>): super(authTokenManager) {
        this.baseApiManager = baseApiManager
    }

    private val baseApiManager: BaseApiManager<LanguageAPIService>

    companion object {
        private var instance: LanguageManager? = null

        // Only the first call's context and authTokenManager are used; later calls return the
        // existing instance unchanged.
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): LanguageManager {
            if (instance == null) {
                instance = LanguageManager(authTokenManager, BaseApiManager<LanguageAPIService>(context))
            }

            return instance as LanguageManager
        }
    }


    override fun countryList(): Observable<APIResult<ArrayList<Country>>> {
        val api = baseApiManager
            .oAuth(LanguageAPIService::class.java)
        return super.OAuthMiddlewareObservable<APIResult<ArrayList<Country>>>(
            api.getCountryList()
        )
    }

    override fun languageList(): Observable<APIResult<ArrayList<Language>>> {
        val api = baseApiManager
                .oAuth(LanguageAPIService::class.java)
        return super.OAuthMiddlewareObservable<APIResult<ArrayList<Language>>>(
                api.getLanguageList()
        )
    }

    override fun getAvailableList(): Observable<APIResult<ArrayList<Language>>> {
        // Without a user token, fall back to basic auth with the app credentials
        if (authTokenManager.getToken()?.token.isNullOrEmpty()) {
            val api = baseApiManager
                    .basicAuth(LanguageAPIService::class.java,
                            BravonCoreKit.instance.APP_ID,
                            BravonCoreKit.instance.APP_SECRET)
            // The basic-auth request still passes through the same middleware wrapper as the token
            // branch.
            return super.OAuthMiddlewareObservable<APIResult<ArrayList<Language>>>(
                    api.getAvailableList()
            )
        } else {
            val api = baseApiManager
                    .oAuth(LanguageAPIService::class.java)
            return super.OAuthMiddlewareObservable(
                    api.getAvailableList()
            )
        }
    }
}
