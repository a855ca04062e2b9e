/*
 * Declares the Retrofit endpoints behind the connector: a user lookup by email with a save flag
 * that reports only completion, and an organization services status fetch returning an
 * APIResult-wrapped list. ServicesConnectorManager implements this same interface by forwarding to
 * a proxy of it.
 */
package pt.talvenor.bravon.core.kit.domain.manager.services

import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface ServicesConnectorAPIProtocol {

    //Connector
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/jira/user/{email}")
    fun connect(@Path(value = "email") email: String, @Query(value = "save") save: Boolean): Completable

    //Services
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Organization")
    @GET("/organization/services/status")
    fun getServicesStatus(): Observable<APIResult<ArrayList<OrganizationServiceStatus>>>


}
