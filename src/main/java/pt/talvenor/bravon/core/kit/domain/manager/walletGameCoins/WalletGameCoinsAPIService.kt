package pt.talvenor.bravon.core.kit.domain.manager.walletGameCoins

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.WalletGameCoins
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

/**
 * Each call fetches the page that index and offset name, with the fixed headers.
 */
interface WalletGameCoinsAPIService {

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("wallet/game/coins")
    fun getList(@Query("index") index: Int, @Query("offset") offset: Int): Observable<APIResult<ArrayList<WalletGameCoins>>>

}
