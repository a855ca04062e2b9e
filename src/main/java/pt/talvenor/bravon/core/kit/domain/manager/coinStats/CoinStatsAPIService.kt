/*
 * Declares three Retrofit endpoints, all sent with the same version and API headers. They cover
 * the wallet coin history, the charity coin history, and tipping coins to a user. CoinStatsManager
 * builds this service and wraps each call.
 */
package pt.talvenor.bravon.core.kit.domain.manager.coinStats

import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.CoinStats
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface CoinStatsAPIService {

    @GET("/wallet/coins/history")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun get(): Observable<APIResult<CoinStats>>

    @GET("/wallet/charity/coins/history")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun getCharity(): Observable<APIResult<CoinStats>>

    /**
     * The user id goes in the path and the coin count in the body map. As a Completable, the call
     * reports only completion or failure.
     */
    @POST("/coins/tip/{userId}")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun tipUser(
        @Path("userId") userId: String,
        @Body arguments: HashMap<String, Int>
    ): Completable
}
