/*
 * Adds a JSON Accept header and the stored Bearer token to each request, and logs the request and
 * response without the Authorization header. On a 401 it reads the error field from a peeked copy
 * of the body. A revoked token logs out as revoked, and an expired or disabled licence logs out as
 * licence expired. Any other cause refreshes the token and, if that succeeds, retries the same
 * request once with the new token.
 */
package pt.talvenor.bravon.core.kit.domain.service.httpService.interceptors

import android.content.Context
import android.content.Intent
import android.util.Log

import java.io.IOException
import java.net.HttpURLConnection

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.dataManager.PreferencesHelper
import pt.talvenor.bravon.core.kit.domain.service.sockets.SocketService
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.core.kit.helpers.Preferences

class AuthTokenRefreshInterceptor (context: Context, val httpClient: OkHttpClient) :
    Interceptor {
    val authTokenManager: AuthTokenManager
    override fun intercept(chain: Interceptor.Chain): Response {
        var response: Response? = null

        // Build the request
        val request: Request? = chain.request()
        var builder: Request.Builder? = request?.newBuilder()
        builder?.header("Accept", "application/json")

        // Add the authorization header with the auth token
        val authToken = authTokenManager.token
        val accessToken = authToken?.token
        // If no token is stored, no Authorization header is set and the request is sent without
        // one.
        setAuthHeader(builder!!, accessToken)
        val newRequest: Request? = builder.build()
        // The Authorization header is left out of the log
        Log.i(
            TAG,
            ">>> Sending Request >>>\n" + "To: " + newRequest?.url() + "\n" + "Headers:" + newRequest?.headers()?.newBuilder()?.removeAll("Authorization")?.build() + "\n"
        )
        response = chain.proceed(newRequest)
        val request1 = if (response != null) response.request() else null
        val url1 = if (request1 != null) request1.url() else null
        Log.i(
            TAG,
            ("<<< Receiving Request response <<<\n" + "To: " + url1 + "\n" + "Headers: " + (if (response != null) response.headers() else null) + "\n" + "Code: " + if (response != null) response.code() else null)
        )

        // AccessToken denied
        if (response != null && response.code() == 401) {
            // Locking on the manager means only one thread using this manager object handles a 401
            // at a time.
            synchronized(authTokenManager) {

                // Check why the request was denied
                val errorBody = getErrorBody(response)
                // getErrorBody returns ERROR_UNKNOWN for non-JSON bodies or bodies without an
                // error key, and those fall through to the refresh branch.
                if (errorBody == AppError.ERROR_REVOKED_TOKEN) {
                    logout(false)
                } else if (errorBody == AppError.ERROR_LICENSE_EXPIRED || errorBody == AppError.ERROR_LICENSE_DISABLED) {
                    logout(true)
                } else {
                    // Try to refresh the token
                    val authToken1= authTokenManager.token
                    setAuthHeader(builder, authToken1?.token)
                    // Anything other than 200 from refreshToken leaves the original 401 response
                    // to be returned.
                    if (refreshToken() == HttpURLConnection.HTTP_OK) {

                        // Retry the request with the new authToken if the refresh is successful
                        val authToken2= authTokenManager.token
                        setAuthHeader(builder, authToken2?.token)
                        // The 401 response is closed to release its body and connection before the
                        // retry. The retry's response is returned as is, even if it is another
                        // 401.
                        response?.close()
                        response = chain.proceed(builder.build())
                    }
                }
            }
        }
        return response!!
    }

    /**
     * header() replaces any existing Authorization value, so a later call overwrites the earlier
     * token. A null token leaves the builder unchanged.
     */
    private fun setAuthHeader(builder: Request.Builder, token: String?) {
        Log.i(TAG, "Setting authentication header...")
        if (token != null) builder.header("Authorization", String.format("Bearer %s", token))
    }

    /**
     * Starts at 404 and becomes 200 only when the refresh body carries data. Missing tokens are
     * sent as empty strings. The new token is given the currently stored refresh token before it
     * is saved.
     */
    private fun refreshToken(): Int {
        var status = 404
        var accessToken = authTokenManager.token?.token ?: ""
        var refreshToken = authTokenManager.token?.refreshToken ?: ""
        val response =
            authTokenManager.refreshToken(accessToken, refreshToken)
        if (response.body()?.data != null) {
            val authToken = response.body()?.data
            authToken!!.refreshToken = authTokenManager.token?.refreshToken
            authTokenManager.saveToken(authToken)
            status = HttpURLConnection.HTTP_OK
        }
        return status
    }

    @Throws(IOException::class)
    private fun getErrorBody(response: Response?): AppError? {
        // A peek, so the body stays readable for the caller the response is returned to.
        val responseBody = if (response != null) response.peekBody(Long.MAX_VALUE) else null
        val responseString: String? = if (responseBody != null) responseBody.string() else null
        if (responseString != null) {
            // A body that is not JSON, or that has no error key, maps to ERROR_UNKNOWN. Otherwise
            // the error string is resolved through AppError.CREATOR.find.
            val jsonObject = try { JSONObject(responseString) } catch (e: JSONException) { return AppError.ERROR_UNKNOWN }
            if (jsonObject.has("error")) {
                val error = jsonObject.getString("error")
                return AppError.CREATOR.find(error)
            }
        }
        return AppError.ERROR_UNKNOWN
    }

    /**
     * Clears the stored token and sets the preference flags, then stops SocketService and restarts
     * the app's launch activity. With the default false it is treated as a revoked token.
     */
    private fun logout(isLicenceExpired: Boolean = false) {
        authTokenManager.removeToken()
        val preferences = Preferences
            .getInstance(authTokenManager.preferencesHelper)
        preferences.setLogged(false)
        preferences.setSplashScreenTime(Preferences.SPLASH_SCREEN_FAST)
        // Revoked and licence-expired are always stored as opposites: logout(true) stores
        // revoked=false and licenceExpired=true, and logout(false) stores the reverse.
        preferences.setRevoked(!isLicenceExpired)
        preferences.setLicenceExpired(isLicenceExpired)
        authTokenManager.context.stopService(Intent(authTokenManager.context,
            SocketService::class.java))
        val startActivityIntent = authTokenManager.context.getPackageManager()
            .getLaunchIntentForPackage(authTokenManager.context.getPackageName())
        startActivityIntent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // NEW_TASK allows the launch from a non-activity context, and together with CLEAR_TASK the
        // app's existing task is cleared first.
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        authTokenManager.context.startActivity(startActivityIntent)
    }

    companion object {
        private const val TAG = "AuthTokenInterceptor"
    }

    init {
        authTokenManager = AuthTokenManager.getInstance(context, PreferencesHelper.getInstance(context))
    }
}
