/*
 * Declares the Retrofit endpoints for stored payment cards: listing them, adding one, deleting one
 * and marking one as default, all sending License in X-Gamification-API. create, delete and
 * setDefault take a string map as the request body, which PaymentCardManager fills with a single
 * entry.
 */
package pt.talvenor.bravon.core.kit.domain.manager.cards

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

import pt.talvenor.bravon.core.kit.domain.entity.CreditCard
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

interface PaymentCardAPIService {

    @GET(value = "/credit-card/list")
    @Headers(
        "Accept-Version: 1.0.0",
        "X-Gamification-API: License")
    fun list(): Observable<APIResult<ArrayList<CreditCard>>>

    @POST(value = "/credit-card")
    @Headers(
        "Accept-Version: 1.0.0",
        "X-Gamification-API: License")
    fun create(
        @Body arguments: HashMap<String, String>
    ): Observable<APIResult<CreditCard>>

    @DELETE(value = "/credit-card/")
    @Headers(
        "Accept-Version: 1.0.0",
        "X-Gamification-API: License")
    /**
     * Returns a Completable, so callers learn only whether the request finished or failed, with no
     * card data back.
     */
    fun delete(
        @Body arguments: HashMap<String, String>
    ): Completable

    @POST(value = "/credit-card/default")
    @Headers(
        "Accept-Version: 1.0.0",
        "X-Gamification-API: License")
    fun setDefault(
        @Body arguments: HashMap<String, String>
    ): Observable<APIResult<CreditCard>>
}
