/*
 * Loads an organization's hard-skill list through one shared manager. getInstance builds the
 * manager on the first call with a new BaseApiManager. getHardSkills then asks that BaseApiManager
 * for an OAuth-configured HardskillsAPIService and wraps its Observable in
 * OAuthMiddlewareObservable.
 */
package pt.talvenor.bravon.core.kit.domain.manager.hardskills

import android.content.Context
import io.reactivex.Observable
import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.HardSkills
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class HardSkillsManager(authTokenManager: AuthTokenManager, private val baseApiManager : BaseApiManager<HardskillsAPIService>)
    : HardSkillsManagerProtocol, OAuthMiddleware(authTokenManager) {

    companion object {

        private var INSTANCE : HardSkillsManager? = null

        fun getInstance(context: Context, authTokenManager: AuthTokenManager): HardSkillsManager {

            // Only the first call's context and authTokenManager are used, and later calls ignore
            // their arguments.
            if(INSTANCE == null) {
                val baseApiManager = BaseApiManager<HardskillsAPIService>(context)
                INSTANCE = HardSkillsManager(authTokenManager, baseApiManager)
            }

            return INSTANCE!!
        }
    }

    /**
     * Returns an Observable that wraps a <HardSkills> call
     */
    override fun getHardSkills(organization: String): Observable<APIResult<ArrayList<HardSkills>>> {
        // The organization string fills the {id} segment of the request path unchanged.
        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(HardskillsAPIService::class.java)
                .getHardSkills(organization))
    }
}
