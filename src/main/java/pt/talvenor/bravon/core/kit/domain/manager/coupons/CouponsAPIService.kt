/*
 * Declares the Retrofit endpoint that fetches one page of coupons as an RxJava Observable.
 * CouponsManager fills in the fixed filters and adds OAuth handling around the call.
 */
package pt.talvenor.bravon.core.kit.domain.manager.coupons

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Coupon
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface CouponsAPIService {
    /**
     * Retrofit leaves out any query parameter whose value is null, so callers skip a filter by
     * passing null. Each element of the vararg populate array is sent as its own populate
     * parameter.
     */
    @GET("/coupon/list")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun getList(
        @Query("status") status: String?,
        @Query("game") game: String?,
        @Query("owner") owner: String?,
        @Query("index") index: Int?,
        @Query("offset") offset: Int?,
        @Query("sort") sort: String?,
        @Query("populate") vararg populate: String?
    ): Observable<APIResult<ArrayList<Coupon>>>
}
