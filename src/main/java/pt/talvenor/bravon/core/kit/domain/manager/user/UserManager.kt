/*
 * Implements UserManagerProtocol by forwarding each call to a UserAPIService built by
 * BaseApiManager. Most calls use the oAuth service and pass the resulting Observable through
 * OAuthMiddlewareObservable from the OAuthMiddleware base. The invite check and registration
 * completion use the plain request service without that wrapper, and account creation uses basic
 * authentication with the app credentials. The companion object keeps a single shared instance.
 */
package pt.talvenor.bravon.core.kit.domain.manager.user

import android.content.Context
import android.util.Log

import io.reactivex.Observable

import java.io.File
import java.util.ArrayList

import pt.talvenor.bravon.core.kit.BravonCoreKit
import pt.talvenor.bravon.core.kit.domain.entity.HardSkills
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class UserManager(authTokenManager: AuthTokenManager, private val baseApiManager: BaseApiManager<UserAPIService>) :
	OAuthMiddleware(authTokenManager),
	UserManagerProtocol {

	override fun userMe(): Observable<APIResult<User>> {
		Log.e("TEST", "userMe() called")
		return OAuthMiddlewareObservable(
			baseApiManager.oAuth(UserAPIService::class.java, true)
				.userMe()
		)
	}

	/**
	 * Mutates the caller's User: a non-empty hardSkills is replaced by a new filtered list, so for
	 * ids "a", null and "" only the entry with "a" is sent. A null or empty list is sent
	 * unchanged.
	 */
	override fun userMeUpdate(user: User): Observable<APIResult<User>> {
		when (user.hardSkills?.size ?: 0) {
			0 -> { }

			// Keeps only hard skills that have a non-empty id
			else -> {
				val listHardSkills = arrayListOf<HardSkills>()
				(user.hardSkills ?: arrayListOf<HardSkills>())
					.filter {
						it._id != null
					}.filter {
						it._id.isNullOrEmpty().not()
					}.forEach {
						listHardSkills.add(it)
					}

				user.hardSkills = listHardSkills
			}
		}

		return OAuthMiddlewareObservable(
			baseApiManager.oAuth(UserAPIService::class.java, true)
				.userMeUpdate(user)
		)
	}

	/**
	 * A call with only a user resolves to the override above, so this overload is reached only
	 * when the flag is passed explicitly. It skips the hard-skill filtering and passes the flag as
	 * oAuth's second argument.
	 */
	fun userMeUpdate(user: User, isToSerializeNulls : Boolean = true): Observable<APIResult<User>> {
		return OAuthMiddlewareObservable(
			baseApiManager.oAuth(UserAPIService::class.java, isToSerializeNulls)
				.userMeUpdate(user)
		)
	}

	override fun userMePasswordUpdate(user: User): Observable<APIResult<User>> {
		return OAuthMiddlewareObservable(
			baseApiManager.oAuth(UserAPIService::class.java)
				.userMePasswordUpdate(user)
		)
	}

	override fun list(
		tenant: String,
		organization: String,
		search: String?,
		index: Int?,
		offset: Int?,
		sort: String?
	): Observable<APIResult<ArrayList<User>>> {
		return OAuthMiddlewareObservable(
			baseApiManager.oAuth(UserAPIService::class.java)
				.list(
					tenant, organization, search, index, offset, sort
				)
		)
	}

	override fun get(id: String): Observable<APIResult<User>> {
		return OAuthMiddlewareObservable(
			baseApiManager.oAuth(UserAPIService::class.java)
				.get(id)
		)
	}

	override fun getExperienceDomain(organization: String): Observable<APIResult<ArrayList<String>>> {
		return OAuthMiddlewareObservable(
			baseApiManager.oAuth(UserAPIService::class.java)
				.getExperienceDomain(organization)
		)
	}

	override fun getVideo(url: String): Observable<APIResult<File>> {
		return OAuthMiddlewareObservable(
			baseApiManager.oAuth(UserAPIService::class.java)
				.getVideo(url)
		)
	}

	override fun checkInvitedToken(token: String): Observable<APIResult<User>> {
		// Goes through request rather than oAuth and is not wrapped in OAuthMiddlewareObservable;
		// the invite token travels in the path.
		return baseApiManager.request(UserAPIService::class.java)
			.checkInvitedToken(token)
	}

	override fun completeRegistration(
		token: String,
		user: User
	): Observable<APIResult<User>> {
		return baseApiManager.request(UserAPIService::class.java)
			.completeRegistration(token, user)
	}

	override fun updateMePassCode(user: User): Observable<APIResult<User>> {
		return OAuthMiddlewareObservable(
			baseApiManager.oAuth(UserAPIService::class.java)
				.updateMePassCode(user)
		)
	}

	override fun createUser(user: User, sendEmail: Boolean): Observable<APIResult<User>> {
		return OAuthMiddlewareObservable(
			baseApiManager.basicAuth(
				UserAPIService::class.java,
				BravonCoreKit.getInstance().APP_ID,
				BravonCoreKit.getInstance().APP_SECRET,
				false
			).createUser(user, sendEmail)
		)
	}

	companion object {
		@Volatile
		private var INSTANCE: UserManager? = null

		@Synchronized
		private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
			if (INSTANCE == null) {
				INSTANCE = UserManager(authTokenManager, BaseApiManager(context))
			}
		}

		/**
		 * Lazy singleton with double-checked creation. The volatile read skips locking once the
		 * instance is set, and createInstance checks again under the lock so that concurrent first
		 * calls create only one instance. Only the first call's context and authTokenManager are
		 * used; later arguments are ignored.
		 */
		fun getInstance(context: Context, authTokenManager: AuthTokenManager): UserManager {
			if (INSTANCE == null) {
				createInstance(context, authTokenManager)
			}
			return INSTANCE as UserManager
		}
	}
}
