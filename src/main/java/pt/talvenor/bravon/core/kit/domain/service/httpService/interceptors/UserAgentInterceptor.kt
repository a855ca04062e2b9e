/*
 * Sets a User-Agent built from the library tag, the app package, the Android release, the device
 * maker and model, and the app version on each request, along with Connection: keep-alive.
 */
package pt.talvenor.bravon.core.kit.domain.service.httpService.interceptors

import android.os.Build

import okhttp3.Interceptor
import okhttp3.Response

import pt.talvenor.bravon.core.kit.BravonCoreKit
import pt.talvenor.bravon.core.kit.ConfigLib

class UserAgentInterceptor : Interceptor {
    public override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequest = request.newBuilder()
            .header("User-Agent", userAgent)
            .header("Connection", "keep-alive")
            .build()
        return chain.proceed(newRequest)
    }

    /**
     * The string is rebuilt on every access in the form LOG_TAG/PACKAGE /Dalvik/2.1.0 (Linux; U;
     * Android RELEASE; MANUFACTURER MODEL) Build/ VERSION_CODE/Version VERSION_NAME.
     */
    private val userAgent: String
        private get() {
            var userAgent: String
            userAgent = ConfigLib.LOG_TAG + "/" + BravonCoreKit.getInstance().PACKAGE
            userAgent += " /Dalvik/2.1.0 (Linux; U"
            userAgent += "; " + "Android " + Build.VERSION.RELEASE
            userAgent += "; " + Build.MANUFACTURER + " " + Build.MODEL
            userAgent += ") Build/ " + BravonCoreKit.getInstance().VERSION_CODE + "/Version " + BravonCoreKit.getInstance()
                .VERSION_NAME
            return userAgent
        }

}
