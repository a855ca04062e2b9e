/*
 * Fetches a user's game results through UserGameResultsAPIService, using OAuthMiddleware for the
 * authenticated request and a lazily created singleton like UserManager's. The oAuth service is
 * built on each call, with false as the second argument and type adapters for GameType, User and
 * Course.
 */
package pt.talvenor.bravon.core.kit.domain.manager.userGameResults

import android.content.Context

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.GameType
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserGameResults
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class UserGameResultsManager(
	authTokenManager: AuthTokenManager,
	private val baseApiManager: BaseApiManager<UserGameResultsAPIService> ) : OAuthMiddleware(authTokenManager),
	UserGameResultsManagerProtocol {
	override fun list(
		userId: String?,
		index: Int,
		offset: Int,
		sort: String
	): Observable<APIResult<ArrayList<UserGameResults>>> {
		// Each adapter pairs an entity class with that entity's deserializationById; no populate
		// values are passed to list.
		return OAuthMiddlewareObservable(
			baseApiManager.oAuth(
				UserGameResultsAPIService::class.java,
				false,
				APITypeAdapter(GameType::class.java, GameType.deserializationById),
				APITypeAdapter(User::class.java, User.deserializationById),
			APITypeAdapter(Course::class.java, Course.deserializationById))
				.list(userId, index, offset, sort)
		)
	}

	companion object {
		@Volatile
		private var INSTANCE: UserGameResultsManager? = null

		@Synchronized
		private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
			if (INSTANCE == null) {
				INSTANCE = UserGameResultsManager(authTokenManager, BaseApiManager(context))
			}
		}

		/**
		 * Only the first call's context and authTokenManager are used. createInstance checks again
		 * under the lock so that concurrent first calls build only one instance.
		 */
		fun getInstance(context: Context, authTokenManager: AuthTokenManager): UserGameResultsManager {
			if (INSTANCE == null) {
				createInstance(context, authTokenManager)
			}
			return INSTANCE as UserGameResultsManager
		}
	}
}
