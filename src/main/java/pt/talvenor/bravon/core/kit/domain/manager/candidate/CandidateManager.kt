/*
 * Exposes the candidate endpoints to the rest of the app behind CandidateManagerProtocol. Each
 * method asks BaseApiManager.oAuth for a CandidateAPIService implementation, passing true, and
 * builds the request. It then hands the resulting Observable to OAuthMiddlewareObservable from the
 * OAuthMiddleware superclass before returning it. One shared instance is kept in the companion
 * object.
 */
package pt.talvenor.bravon.core.kit.domain.manager.candidate

import android.content.Context

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Candidate
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class CandidateManager(
    authTokenManager: AuthTokenManager,
    private val baseApiManager: BaseApiManager<CandidateAPIService>
) : OAuthMiddleware(authTokenManager), CandidateManagerProtocol {
    override fun update(candidate: Candidate): Observable<APIResult<Candidate>> {
        val endpoint = this.baseApiManager.oAuth(CandidateAPIService::class.java, true)
        // Throws NullPointerException if the candidate has no _id, because the id fills the path
        // segment of the PUT URL.
        return this.OAuthMiddlewareObservable(endpoint.update(candidate._id!!, candidate))
    }

    override fun create(candidate: Candidate): Observable<APIResult<Candidate>> {
        val endpoint = this.baseApiManager.oAuth(CandidateAPIService::class.java, true)
        return this.OAuthMiddlewareObservable(endpoint.create(candidate))
    }

    override fun list(
        game: String?,
        referencedBy: String?,
        populate: String?,
        sort: String?
    ): Observable<APIResult<ArrayList<Candidate>>> {
        val endpoint = this.baseApiManager.oAuth(CandidateAPIService::class.java, true)
        // index and offset are always null here, so Retrofit leaves them out and no paging
        // parameters reach the server.
        return this.OAuthMiddlewareObservable(
            endpoint.list(
                game = game,
                referencedBy = referencedBy,
                populate = populate,
                index = null,
                offset = null,
                sort = sort
            )
        )
    }

    companion object {

        private var INSTANCE: CandidateManager? = null
        /**
         * Builds the manager on the first call only; later calls return that same instance and
         * ignore the context and authTokenManager they are given.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): CandidateManager {
            if (INSTANCE == null) {
                val manager = BaseApiManager<CandidateAPIService>(context)
                INSTANCE = CandidateManager(authTokenManager, manager)
            }
            return INSTANCE as CandidateManager
        }
    }
}
