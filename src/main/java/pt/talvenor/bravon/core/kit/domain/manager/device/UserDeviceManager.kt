package pt.talvenor.bravon.core.kit.domain.manager.device

import android.content.Context

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.HashMap

import pt.talvenor.bravon.core.kit.BravonCoreKit
import pt.talvenor.bravon.core.kit.domain.entity.UserDevice
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

/**
 * UserDeviceManager class
 *
 * Implements the [UserDeviceProtocol]
 * Extends the [OAuthMiddleware]
 * Manages the login, logout and update of the user's device
 */
class UserDeviceManager(authTokenManager: AuthTokenManager,
                        private val baseApiManager: BaseApiManager<UserDeviceAPIService>):
    OAuthMiddleware(authTokenManager), UserDeviceProtocol {

    //region Companion Object

    companion object {

        /**
         * A single instance is shared by every caller in the process.
         */
        private var INSTANCE: UserDeviceManager? = null

        /**
         * Only the first call builds the manager. Later calls return that instance and ignore the
         * context and authTokenManager they pass in.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): UserDeviceManager
            = INSTANCE ?: UserDeviceManager(authTokenManager, BaseApiManager(context)).also { INSTANCE = it }

    }

    //endregion

    //region Private methods

    private fun isPublic() : Boolean = this.authTokenManager.getToken()?.token.isNullOrEmpty()

    //endregion

    /**
     * Service call to log the device in, with basic auth when there is no user token
     */
    override fun deviceLogin(device: UserDevice): Observable<APIResult<UserDevice>> =

        if (this.isPublic())
            /**
             * A stored token that is null or empty counts as public. The login then uses basic
             * auth with the kit's APP_ID and APP_SECRET, and is not wrapped in
             * OAuthMiddlewareObservable the way the token path is.
             */
            this.baseApiManager.basicAuth(UserDeviceAPIService::class.java,
                BravonCoreKit.instance.APP_ID,
                BravonCoreKit.instance.APP_SECRET)
                .deviceLogin(device)
        else
            OAuthMiddlewareObservable(
                this.baseApiManager.oAuth(UserDeviceAPIService::class.java)
                    .deviceLogin(device))

    /**
     * Service call to update a device
     */
    override fun update(device: UserDevice): Completable =

        OAuthMiddlewareCompletable(
            this.baseApiManager.oAuth(UserDeviceAPIService::class.java).update(device))

    /**
     * Service call to log the device out
     */
    override fun deviceLogout(deviceId: String): Completable {

        // The logout body carries exactly one entry, "device" mapped to deviceId.
        val arguments = HashMap<String, String>()
        arguments["device"] = deviceId

        return OAuthMiddlewareCompletable(
            this.baseApiManager.oAuth(UserDeviceAPIService::class.java).deviceLogout(arguments))

    }

}
