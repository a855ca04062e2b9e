/*
 * Retrofit endpoint for GET wallet/archived with two fixed headers; index, offset, sort and
 * populate become query parameters, and Retrofit drops null values and adds nothing when populate
 * is empty.
 */
package pt.talvenor.bravon.core.kit.domain.manager.walletArchived

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.WalletArchived
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface WalletArchivedAPIService {

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("wallet/archived")
    fun getList(
            @Query("index") index: Int?,
            @Query("offset") offset: Int?,
            @Query("sort") sort: String?,
            @Query("populate") vararg populate: String
    ): Observable<APIResult<ArrayList<WalletArchived>>>

}
