/*
 * Declares the Retrofit endpoint that lists a user's game results under the Games API header.
 * Retrofit rejects a null userId when the call is built, and each populate value becomes a
 * separate query parameter.
 */
package pt.talvenor.bravon.core.kit.domain.manager.userGameResults

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.UserGameResults
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface UserGameResultsAPIService {
	@Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
	@GET("/user/{id}/results")
	fun list(
		@Path("id") userId : String?,
		@Query("index") index: Int,
		@Query("offset") offset: Int,
		@Query("sort") sort: String,
		@Query("populate") vararg populate: String
	): Observable<APIResult<ArrayList<UserGameResults>>>
}
