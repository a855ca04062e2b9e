/*
 * Wraps Rx streams from authenticated calls so that any error passes through one handler before it
 * reaches the subscriber. OAuthMiddlewareObservable and OAuthMiddlewareCompletable attach that
 * handler with onErrorResumeNext. The handler classifies the throwable through
 * ExceptionStatusCode, logs the user out for revoked or unauthorized tokens and for expired or
 * disabled licences, and then emits the error again as an AppErrorException. Logging out changes
 * shared state: the token in authTokenManager, the Preferences singleton, the running
 * SocketService and the activity stack.
 */
package pt.talvenor.bravon.core.kit.domain.manager

import android.content.Intent
import android.util.Log

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function

import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.exceptions.ExceptionStatusCode
import pt.talvenor.bravon.core.kit.domain.service.sockets.SocketService
import pt.talvenor.bravon.core.kit.helpers.AppErrorException
import pt.talvenor.bravon.core.kit.helpers.Preferences

/**
 * Open so that managers such as AcademyManager can inherit both wrappers and share one
 * authTokenManager.
 */
open class OAuthMiddleware(
        val authTokenManager: AuthTokenManager
) {

    var mSubscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * Only the error path changes: items and completion from observable pass through untouched,
     * and the handler never subscribes again, so a failed call is not repeated.
     */
    fun <T> OAuthMiddlewareObservable(observable: Observable<T>): Observable<T> {

        return observable
                .onErrorResumeNext(refreshTokenAndRetryObservable(observable))

    }

    fun OAuthMiddlewareCompletable(completable: Completable): Completable {

        return completable
                .onErrorResumeNext(refreshTokenAndRetryCompletable())

    }

    /**
     * Every branch ends in Observable.error, so toBeResumed is never subscribed again. Keys that
     * match neither when branch skip logout but are still wrapped in AppErrorException.
     */
    private fun <T> refreshTokenAndRetryObservable(toBeResumed: Observable<T>): Function<Throwable, out Observable<out T>>? {
        return Function<Throwable, Observable<T>>
        { throwable ->

            // Revoked or unauthorized tokens and expired or disabled licences log the user out
            val (event, error) = ExceptionStatusCode.isTokenExpired(throwable)

            Log.e("TEST", "ExceptionStatusCode(*).isTokenExpired called with: isTokenExpired = [" + event + "], error = [" + error + "]")

            when {

                error.key == "ERROR_REVOKED_TOKEN" ||
                        error.key == "ERROR_UNAUTHORIZED" ->
                    logout()

                error.key == "ERROR_LICENSE_EXPIRED"
                        || error.key == "ERROR_LICENSE_DISABLED" ->
                    logout(isLicenceExpired = true)


            }
            return@Function Observable.error(AppErrorException(error))
        }
    }

    private fun refreshTokenAndRetryCompletable(): Function<Throwable, out CompletableSource>? {
        return Function<Throwable, CompletableSource>{ throwable ->

            // Revoked or unauthorized tokens and expired or disabled licences log the user out
            val (event, error) = ExceptionStatusCode.isTokenExpired(throwable)

            when {

                // Unlike the Observable handler, this one compares the message resolved with
                // authTokenManager.context against the same four strings, not error.key.
                error.getMessage(authTokenManager.context) == "ERROR_REVOKED_TOKEN"
                        || error.getMessage(authTokenManager.context) == "ERROR_UNAUTHORIZED"
                -> logout()

                error.getMessage(authTokenManager.context) == "ERROR_LICENSE_EXPIRED"
                        || error.getMessage(authTokenManager.context) == "ERROR_LICENSE_DISABLED"
                -> logout(isLicenceExpired = true)
            }

            return@Function Completable.error(AppErrorException(error))
        }
    }

    /**
     * Exactly one of revoked and licenceExpired ends up true. logout() sets revoked=true and
     * licenceExpired=false, while logout(isLicenceExpired = true) sets revoked=false and
     * licenceExpired=true.
     */
    private fun logout(isLicenceExpired: Boolean = false) {

        authTokenManager.removeToken()

        Preferences.getInstance(authTokenManager.preferencesHelper).apply {
            logged = false
            splashScreenTime = Preferences.SPLASH_SCREEN_FAST
            revoked = !isLicenceExpired
            licenceExpired = isLicenceExpired
        }

        authTokenManager.context.stopService(Intent(authTokenManager.context, SocketService::class.java))

        // Restarts the app from its launcher activity in a fresh task
        val startActivity = authTokenManager.context.packageManager
                .getLaunchIntentForPackage(authTokenManager.context.packageName)!!
        // CLEAR_TASK only takes effect together with NEW_TASK. The pair drops every activity in
        // the current task before the launcher activity starts, so back navigation cannot return
        // to logged-in screens.
        startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        authTokenManager.context.startActivity(startActivity)
    }
}
