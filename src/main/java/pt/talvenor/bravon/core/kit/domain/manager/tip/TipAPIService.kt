/*
 * Declares the tip HTTP endpoints as a Retrofit interface; both endpoints send Accept-Version
 * 1.0.0 and the Organization value of X-Gamification-API.
 */
package pt.talvenor.bravon.core.kit.domain.manager.tip

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Tip
import pt.talvenor.bravon.core.kit.domain.entity.TipStats
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface TipAPIService {

    /**
     * A null user, index, offset or sort leaves that query parameter out, and each populate value
     * is sent as a separate populate parameter.
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Organization")
    @GET("/tip/list")
    fun list(@Query("user") user: String?, @Query("index") index: Int?, @Query("offset") offset: Int?, @Query("sort") sort: String?, @Query("populate") vararg populate: String?): Observable<APIResult<ArrayList<Tip>>>

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Organization")
    @GET("/tip/history")
    fun history(@Query("populate") vararg populate: String?): Observable<APIResult<TipStats>>

}
