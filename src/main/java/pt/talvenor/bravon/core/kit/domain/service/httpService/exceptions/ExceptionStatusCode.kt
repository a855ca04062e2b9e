/*
 * Turns a throwable from a call into a token-expired flag plus an AppError. For an HTTP error, the
 * body is parsed as JSON into APIResult and its error field is looked up. An unknown host becomes
 * the no-internet error. Anything else, including a missing body or a parse failure, is logged and
 * wrapped as an unknown error.
 */
package pt.talvenor.bravon.core.kit.domain.service.httpService.exceptions

import android.util.Log

import com.google.gson.GsonBuilder

import java.io.IOException
import java.net.UnknownHostException

import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.helpers.AppError

import retrofit2.HttpException

object ExceptionStatusCode {

    data class ExceptionErrorToken(var isTokenExpired: Boolean, var error: AppError)

    fun isTokenExpired(throwable: Throwable): ExceptionErrorToken {
        if (throwable is HttpException) {
            try {
                val errorBody = throwable.response().errorBody()
                if (errorBody != null) {
                    // string() consumes the error body, so it can be read only once through this
                    // response.
                    val errorJsonString = errorBody.string()
                    val errorResponse = GsonBuilder().create()
                        .fromJson(errorJsonString, APIResult::class.java)
                    val error = AppError.CREATOR.find(errorResponse.error)
                    // Only the expired-token error sets the flag to true. Every other parsed
                    // error, including a null result from find, is returned with the flag false.
                    if (error == AppError.ERROR_EXPIRED_TOKEN) {
                        return ExceptionErrorToken(true, error)
                    }
                    return ExceptionErrorToken(false, error)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (throwable is UnknownHostException) {
            return ExceptionErrorToken(false, AppError.ERROR_NO_INTERNET)
        }

        Log.e(
            "TEST",
            "ExceptionStatusCode(*).onError() called with: throwable = [" + throwable.message + "]: ", throwable)

        throwable.printStackTrace()
        return ExceptionErrorToken(false, AppError.CREATOR.ERROR_UNKNOWN(throwable))
    }
}
