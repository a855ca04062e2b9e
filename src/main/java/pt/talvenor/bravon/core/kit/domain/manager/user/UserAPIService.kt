/*
 * Declares the Retrofit endpoints for user accounts. Each one returns an Observable carrying the
 * response wrapped in APIResult. UserManager gets an implementation from BaseApiManager and adds
 * the authentication wrapping, so this interface holds only the paths, HTTP methods, query and
 * body mapping, and the fixed version and API-selector headers. Paths that start with a slash
 * resolve from the host root, while those without one resolve under the base URL's path.
 */
package pt.talvenor.bravon.core.kit.domain.manager.user

import io.reactivex.Observable

import java.io.File
import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface UserAPIService {
	@Headers("Accept-Version: 1.0.0", "X-Gamification-API: Organization")
	@GET("/user/me")
	fun userMe(): Observable<APIResult<User>>

	@Headers("Accept-Version: 1.0.0", "X-Gamification-API: Organization")
	@PUT("/user/me")
	fun userMeUpdate(@Body user: User): Observable<APIResult<User>>

	@Headers("Accept-Version: 1.0.0", "X-Gamification-API: Organization")
	@PUT("/user/me/password")
	fun updateMePassCode(@Body user: User): Observable<APIResult<User>>

	@Headers("Accept-Version: 1.0.0", "X-Gamification-API: Organization")
	@PUT("/user/me/password")
	fun userMePasswordUpdate(@Body user: User): Observable<APIResult<User>>

	/**
	 * Null search, index, offset or sort values are left out of the query string. Each populate
	 * value becomes its own populate parameter, and none is added when no value is passed.
	 */
	@Headers("Accept-Version: 1.0.0", "X-Gamification-API: Organization")
	@GET("user/list")
	fun list(
		@Query("tenant") tenant: String,
		@Query("organization") organization: String,
		@Query("search") search: String?,
		@Query("index") index: Int?,
		@Query("offset") offset: Int?,
		@Query("sort") sort: String?,
		@Query("populate") vararg populate: String
	): Observable<APIResult<ArrayList<User>>>

	@Headers("Accept-Version: 1.0.0", "X-Gamification-API: Organization")
	@GET("/user/{id}")
	fun get(@Path("id") id: String, @Query("populate") vararg populate: String): Observable<APIResult<User>>

	@Headers("Accept-Version: 1.0.0", "X-Gamification-API: Organization")
	@GET("organization/{id}/experience-domain/list")
	fun getExperienceDomain(@Path("id") organizationID : String): Observable<APIResult<ArrayList<String>>>

	/**
	 * The given URL replaces the base URL entirely, and unlike the other endpoints no version
	 * headers are sent.
	 */
	@GET
	fun getVideo(@Url url: String): Observable<APIResult<File>>

	@Headers("Accept-Version: 1.0.0", "X-Gamification-API: Organization")
	@GET("/user/invited/check/{token}")
	fun checkInvitedToken(@Path("token") token: String): Observable<APIResult<User>>

	@Headers("Accept-Version: 1.0.0", "X-Gamification-API: Organization")
	@PUT("/user/invited/complete/{token}")
	fun completeRegistration( @Path("token") token: String, @Body user: User): Observable<APIResult<User>>

	@Headers("Accept-Version: 1.0.0", "X-Gamification-API: Organization")
	@POST("/user/public")
	fun createUser(@Body user: User,
	               @Query("sendEmail") sendEmail : Boolean
	): Observable<APIResult<User>>
}
