/*
 * Declares the user operations that UserManager implements, each returning an Observable of
 * APIResult. list requires tenant and organization, while search, paging and sort may be null. The
 * userMeUpdate overload with a serialization flag exists only on UserManager, not here.
 */
package pt.talvenor.bravon.core.kit.domain.manager.user

import io.reactivex.Observable

import java.io.File
import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface UserManagerProtocol {
	fun userMe(): Observable<APIResult<User>>

	fun userMeUpdate(user: User): Observable<APIResult<User>>

	fun userMePasswordUpdate(user: User): Observable<APIResult<User>>

	fun list(
		tenant: String,
		organization: String,
		search: String?,
		index: Int?,
		offset: Int?,
		sort: String?
	): Observable<APIResult<ArrayList<User>>>

	fun get(id: String): Observable<APIResult<User>>

	fun getExperienceDomain(organization: String): Observable<APIResult<ArrayList<String>>>

	fun getVideo(url: String): Observable<APIResult<File>>

	fun checkInvitedToken(token: String): Observable<APIResult<User>>

	fun completeRegistration(token: String, user: User): Observable<APIResult<User>>

	fun updateMePassCode(user: User): Observable<APIResult<User>>

	fun createUser(user: User, sendEmail: Boolean): Observable<APIResult<User>>
}
