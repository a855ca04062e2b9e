/*
 * Retrofit endpoints for printing: fetching in-app product prices by type, and sending a print
 * order for a certificate or a user's poster. The X-Gamification-API header differs per call,
 * selecting License, Games or Organization.
 */
package pt.talvenor.bravon.core.kit.domain.manager.print

import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.InAppProduct
import pt.talvenor.bravon.core.kit.domain.entity.PrintOrder
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PrintAPIService {

	@Headers("Accept-Version: 1.0.0", "X-Gamification-API: License")
	@GET("/product/in-app-purchase/user")
	fun getPrice(@Query("type") type: String): Observable<APIResult<ArrayList<InAppProduct>>>

	@Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
	@POST("/certificate/{certificateId}/print")
	fun printCertificate(@Path("certificateId") certificateId: String, @Body printOrder: PrintOrder): Completable

	@Headers("Accept-Version: 1.0.0", "X-Gamification-API: Organization")
	@POST("/user/{userId}/poster/print")
	fun printPoster(@Path("userId") userId: String, @Body printOrder: PrintOrder): Completable
}
