/*
 * Declares the Retrofit endpoints for logging a device in, updating it and logging it out.
 * UserDeviceManager creates this interface through basicAuth or oAuth and calls these methods.
 */
package pt.talvenor.bravon.core.kit.domain.manager.device

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.HashMap

import pt.talvenor.bravon.core.kit.domain.entity.UserDevice
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT

interface UserDeviceAPIService {

    /**
     * Every endpoint sends the same version and API headers. Login returns the device inside an
     * APIResult.
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Organization")
    @POST("/device/login")
    fun deviceLogin(@Body device: UserDevice): Observable<APIResult<UserDevice>>

    /**
     * Completable only reports whether the call succeeded or failed; no response body is read.
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Organization")
    @PUT("/device")
    fun update(@Body device: UserDevice): Completable

    /**
     * UserDeviceManager puts the device id under the key "device" in this map.
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Organization")
    @POST("/device/logout")
    fun deviceLogout(@Body arguments : HashMap<String, String>): Completable

}
