/*
 * Adapts a Retrofit call whose body is an APIResult into APIResultCallback calls. enqueue starts
 * the call asynchronously, and the anonymous Retrofit Callback sends a 2xx response carrying data
 * to onResponse and every other outcome to onError with an AppError. For a non-2xx response, Gson
 * parses the error body into an APIResult, and its error field is looked up through
 * AppError.CREATOR.find. Transport failures are reported with code 500.
 */
package pt.talvenor.bravon.core.kit.domain.service.httpService

import android.util.Log

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException

import java.io.IOException

import pt.talvenor.bravon.core.kit.helpers.AppError

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Wraps a Retrofit call and turns each outcome into exactly one APIResultCallback call.
 */
class APICall<T>
/**
 * APICall constructor receives an instance of a call
 * @param call
 */
internal constructor(private val call: Call<APIResult<T>>) {

    /**
     * This method is used to start a asyncronous call
     */
    fun enqueue(callback: APIResultCallback<T>) {
        call.enqueue(object : Callback<APIResult<T>?> {
            override fun onResponse(call: Call<APIResult<T>?>, response: Response<APIResult<T>?>) {
                if (response.isSuccessful) {
                    // A 2xx response without a body or with null data is reported through onError.
                    val responseBody = response.body()
                    val data = responseBody?.data
                    if (responseBody == null || data == null) {
                        callback.onError(response.code(), AppError.CREATOR.ERROR_UNKNOWN(IllegalStateException("Empty response body")))
                        return
                    }
                    // Reached only when both body and data are non-null, so data goes to the
                    // callback with its non-null type, alongside total and time from the same
                    // body.
                    callback.onResponse(response.code(), data, responseBody.total, responseBody.time)
                    Log.e("TEST", "onResponse() called with: call = [$call], data = [${responseBody.data}]")
                } else {
                    try {
                        val errorBody = response.errorBody()
                        if (errorBody != null) {
                            // string() reads the whole error body; an IOException while reading
                            // falls to the catch below, keeping the HTTP code.
                            val content = errorBody.string()
                            val gsonBuilder = GsonBuilder().create()
                            // The error body is parsed as a raw APIResult, so only its error field
                            // is used. Malformed JSON throws a JsonParseException, which is caught
                            // below.
                            val apiResult = gsonBuilder.fromJson(content, APIResult::class.java)
                            // Gson returns null for an empty error string, so a blank error body
                            // is reported as an unknown error.
                            if (apiResult == null) {
                                callback.onError(response.code(), AppError.CREATOR.ERROR_UNKNOWN(IllegalStateException("Empty error body")))
                                return
                            }
                            val err = AppError.CREATOR.find(apiResult.error)
                            callback.onError(response.code(), err)
                            Log.e("TEST", "onResponse(***) called with: call = [$call], response.error = [${apiResult.error}], content = [$content]")
                        } else {
                            callback.onError(response.code(), AppError.CREATOR.ERROR_UNKNOWN(IllegalStateException("Missing error body")))
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        callback.onError(response.code(), AppError.CREATOR.ERROR_UNKNOWN(e))
                    } catch (e: JsonParseException) {
                        e.printStackTrace()
                        callback.onError(response.code(), AppError.CREATOR.ERROR_UNKNOWN(e))
                    }

                }
            }

            override fun onFailure(call: Call<APIResult<T>?>, t: Throwable) {
                Log.e("TEST", "onFailure() called with: call = [$call], t = [$t]")
                // No HTTP response exists here, so 500 stands in as the code; a timeout, for
                // example, reaches onError(500, unknown error wrapping the throwable).
                callback.onError(500, AppError.CREATOR.ERROR_UNKNOWN(t))
            }
        })
    }
}
