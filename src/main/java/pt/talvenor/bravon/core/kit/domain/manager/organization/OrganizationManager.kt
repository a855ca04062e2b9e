/*
 * Authenticated manager for the organization hard-skill endpoint. It implements
 * OrganizationAPIService itself, so it can stand in wherever the raw service is expected. Each
 * call gets a proxy from BaseApiManager.oAuth and passes the Observable through
 * OAuthMiddlewareObservable. The singleton handling matches the lesson module manager.
 */
package pt.talvenor.bravon.core.kit.domain.manager.organization

import android.content.Context

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.HardSkills
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class OrganizationManager(
    authTokenManager: AuthTokenManager,
    private val baseApiManager: BaseApiManager<OrganizationAPIService>
) : OAuthMiddleware(authTokenManager), OrganizationAPIService {

    override fun getHardSkillList(organizationId: String?): Observable<APIResult<ArrayList<HardSkills>>> {
        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(OrganizationAPIService::class.java)
                .getHardSkillList(organizationId)
        )
    }

    companion object {
        /**
         * Volatile lets the unlocked read in getInstance see the instance published under the
         * lock.
         */
        @Volatile
        private var instance: OrganizationManager? = null

        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            // The null check is repeated under the lock so concurrent first calls create a single
            // manager.
            if (instance == null) {
                instance =
                    OrganizationManager(authTokenManager, BaseApiManager(context))
            }
        }

        fun getInstance(
            context: Context,
            authTokenManager: AuthTokenManager
        ): OrganizationManager {
            // Once instance is set, the arguments of later calls are ignored.
            if (instance == null) {
                createInstance(context, authTokenManager)
            }
            return instance as OrganizationManager
        }
    }
}
