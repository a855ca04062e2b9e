package pt.talvenor.bravon.core.kit.domain.service.httpService

import android.util.Log

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException

import io.reactivex.observers.DisposableObserver

import java.io.IOException
import java.net.UnknownHostException

import org.json.JSONObject

import pt.talvenor.bravon.core.kit.domain.entity.OrganizationIdentifier
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.core.kit.helpers.AppErrorException

import retrofit2.HttpException

/**
 * DisposableObserver
 * Receives APIResult and forwards the result or the error to the callback
 */
class DisposableAPIObserver<T> internal constructor(

        /**
         * Callback to be executed on success or failure
         */
        private val callback: APIResultCallback<T>
) : DisposableObserver<APIResult<T>>() {

    /**
     * The stream carries no status code, so success is always reported as 200, and data must be
     * non-null.
     */
    override fun onNext(apiResult: APIResult<T>) {
        //Handle success
        val responseT = apiResult.data
        callback.onResponse(200, responseT!!, apiResult.total, apiResult.time)
    }

    override fun onError(throwable: Throwable) {
        //Handle errors
        //HTTPException is returned when status code is not 2xx
        if (throwable is HttpException) {
            try {
                val response = throwable.response()
                // If there is no error body, or reading it fails, an unknown error is reported.
                val errorBody = response!!.errorBody()
                if (errorBody != null) {
                    val content = errorBody.string()

                    //Deserialize result
                    val gsonBuilder = GsonBuilder().create()
                    // fromJson returns null for empty content, which leads to the unknown error
                    // branch.
                    val apiResult2 = try { gsonBuilder.fromJson(content, APIResult::class.java!!) } catch (e: JsonParseException) { null }
                    if (apiResult2 != null) {
                        val err = AppError.CREATOR.find(apiResult2.error)

                        if (apiResult2.data != null) {
                            //ErrorData to be used on multiple organizations error
                            if (AppError.ERROR_MULTIPLE_ORGANIZATIONS_DETECTED == err) {
                                // The untyped data cannot be cast to a typed list, so the "data"
                                // field is re-read from the raw JSON as OrganizationIdentifier[].
                                val identifierArray = gsonBuilder.fromJson<Array<OrganizationIdentifier>>(JSONObject(content).get("data").toString(), Array<OrganizationIdentifier>::class.java!!)
                                val organizationIdentifiers = ArrayList<OrganizationIdentifier>()
                                for (i in identifierArray.indices) {
                                    val `object` = identifierArray[i]
                                    organizationIdentifiers.add(`object`)
                                }
                                err.setErrorData(organizationIdentifiers)
                            }
                        }

                        Log.e("TEST", "APIResultCallback(*).onError() called with: err = [$err], response.error = [${apiResult2.error}], content = [$content]")
                        //Executed the callback with the error result
                        callback.onError(response.code(), err)
                    } else {
                        //Not defined error
                        callback.onError(response.code(), AppError.CREATOR.ERROR_UNKNOWN(throwable))
                    }
                } else {
                    //Not defined error
                    callback.onError(response.code(), AppError.CREATOR.ERROR_UNKNOWN(throwable))
                }
            } catch (e: IOException) {
                e.printStackTrace()
                callback.onError(throwable.code(), AppError.CREATOR.ERROR_UNKNOWN(throwable))
            }

        } else if (throwable is AppErrorException) {
            val err = throwable.response()
            Log.e("TEST", "APIResultCallback(*).onError() called with: AppErrorException = [" + err + "]")
            //Executed the callback with the error result
            callback.onError(err.code, err)
        } else if (throwable is UnknownHostException) {
            Log.e("TEST", "APIResultCallback(*).onError() called with: cause = [" + throwable.cause + "]")
            //Executed the callback with the error result
            callback.onError(500, AppError.ERROR_NO_INTERNET)
        } else {
            //Not defined error
            callback.onError(500, AppError.CREATOR.ERROR_UNKNOWN(throwable))
        }
    }

    /**
     * Results are delivered in onNext and onError, so completion needs no action.
     */
    override fun onComplete() {}
}
