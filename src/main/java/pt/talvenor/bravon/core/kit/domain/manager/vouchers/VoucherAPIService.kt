/*
 * Retrofit interface for the voucher endpoints: a filtered, paged and sorted list, and a POST to
 * the convert path for a game that returns one Voucher. Both send the version and gamification
 * headers. Retrofit leaves null query arguments out of the URL, and each populate value becomes
 * its own populate parameter.
 */
package pt.talvenor.bravon.core.kit.domain.manager.vouchers

import io.reactivex.Observable
import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.Voucher
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface VoucherAPIService {

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/voucher/list")
    fun getList(
            @Query("status") status: String?,
            @Query("game") game: String?,
            @Query("owner") owner: String?,
            @Query("index") index: Int?,
            @Query("offset") offset: Int?,
            @Query("sort") sort: String?,
            @Query("populate") vararg populate: String?
    ): Observable<APIResult<ArrayList<Voucher>>>

    /**
     * game fills a path segment, so it needs a value when called, because Retrofit rejects a null
     * path argument.
     */
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @POST("/voucher/convert/{game}")
    fun convert(
            @Path("game") game: String?,
            @Query("populate") vararg populate: String?
    ): Observable<APIResult<Voucher>>
}
