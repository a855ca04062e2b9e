/*
 * Builds string-map request bodies for two password recovery requests. It adds app credentials
 * from BravonCoreKit to each and sends them through BaseApiManager.request. It does not use the
 * oAuth overload or OAuthMiddlewareObservable that the other managers use.
 */
package pt.talvenor.bravon.core.kit.domain.manager.passwordRecover

import android.content.Context

import io.reactivex.Observable

import java.util.HashMap

import pt.talvenor.bravon.core.kit.BravonCoreKit
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class PasswordRecoverManager(private val baseApiManager: BaseApiManager<PasswordRecoverService>) :
    PasswordRecoverProtocol {

    override fun recoverPassword(
        email: String,
        organizationIdentifier: String?
    ): Observable<APIResult<String>> {
        val map = HashMap<String, String>()
        map["email"] = email
        // When organizationIdentifier is null, the key is left out rather than sent with an empty
        // value.
        if (organizationIdentifier != null) {
            map["organizationIdentifier"] = organizationIdentifier
        }
        // APP_ID and APP_SECRET are read from the BravonCoreKit singleton on every call, not
        // cached here.
        map["appId"] = BravonCoreKit.getInstance().APP_ID
        map["appSecret"] = BravonCoreKit.getInstance().APP_SECRET
        return baseApiManager.request(PasswordRecoverService::class.java).recoverPassword(map)
    }

    override fun recoverPassCode(
        phone: String,
        pinCode: String,
        phoneValidationId: String,
        organizationIdentifier: String?
    ): Observable<APIResult<String>> {
        // The body holds phone, pinCode and phoneValidationId, then organizationIdentifier only if
        // given, then appId and appSecret. That is five entries, or six with an organization.
        val map = HashMap<String, String>()
        map["phone"] = phone
        map["pinCode"] = pinCode
        map["phoneValidationId"] = phoneValidationId
        if (organizationIdentifier != null) {
            map["organizationIdentifier"] = organizationIdentifier
        }
        map["appId"] = BravonCoreKit.getInstance().APP_ID
        map["appSecret"] = BravonCoreKit.getInstance().APP_SECRET
        return baseApiManager.request(PasswordRecoverService::class.java).recoverPassCode(map)
    }

    companion object {
        /**
         * Created on the first getInstance call and reused afterwards. Later context arguments are
         * ignored.
         */
        private var instance: PasswordRecoverManager? = null

        fun getInstance(context: Context): PasswordRecoverManager {
            if (instance == null) {
                instance =
                    PasswordRecoverManager(BaseApiManager(context))
            }
            return instance as PasswordRecoverManager
        }
    }
}
