package pt.talvenor.bravon.core.kit.domain.manager.device

import io.reactivex.Completable
import io.reactivex.Observable

import pt.talvenor.bravon.core.kit.domain.entity.UserDevice
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

/**
 * UserDeviceProtocol interface
 *
 */
interface UserDeviceProtocol {

    /**
     * Service call to log the device in
     */
    fun deviceLogin(device: UserDevice): Observable<APIResult<UserDevice>>


    /**
     * Service call to update a device
     */
    fun update(device: UserDevice): Completable

    /**
     * Service call to log the device out
     */
    fun deviceLogout(deviceId: String): Completable

}
