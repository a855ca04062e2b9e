/*
 * Implements LeadManagerProtocol by forwarding each call to a LeadAPIService that
 * BaseApiManager.oAuth builds. The Observable it gets back is then wrapped in
 * OAuthMiddlewareObservable, which it inherits from OAuthMiddleware. The manager, not the caller,
 * chooses which populate values go with each request. create, update and timeline pass extra
 * arguments and type adapters to oAuth, while the other calls use the plain overload. A companion
 * object holds a single lazily created instance.
 */
package pt.talvenor.bravon.core.kit.domain.manager.lead

import android.content.Context

import io.reactivex.Observable

import java.lang.reflect.Type
import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.core.kit.domain.entity.Lead
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

/**
 * The API service is rebuilt from baseApiManager on every call; the class keeps no other state.
 */
class LeadManager (
        authTokenManager: AuthTokenManager,
        private val baseApiManager: BaseApiManager<LeadAPIService>) :
        OAuthMiddleware(authTokenManager),
        LeadManagerProtocol
{

    // Double-checked singleton: getInstance reads the volatile field without a lock, and
    // createInstance checks it again while holding the companion's monitor.
    companion object{

        @Volatile
        private var INSTANCE: LeadManager? = null

        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {

            // The second check stops two threads that both saw null from each building a manager.
            if (INSTANCE == null)
                INSTANCE = LeadManager(authTokenManager, BaseApiManager(context))

        }

        /**
         * Only the context and token manager from the first call are used; later calls return the
         * existing instance and ignore their arguments.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): LeadManager {
            //  We return the instance
            if (INSTANCE == null)
                createInstance(context, authTokenManager)

            // The cast cannot fail, because createInstance has just set the field if it was null.
            return INSTANCE as LeadManager
        }
    }

    // Populates "user" and "owner", so the server request ends with populate=user&populate=owner.
    override fun list(game: String?, user: String?, owner: String?, country: ArrayList<String>?, index: Int?, offset: Int?, sort: String?): Observable<APIResult<ArrayList<Lead>>> {

        return OAuthMiddlewareObservable(baseApiManager.oAuth(LeadAPIService::class.java)
                .list(
                        game, user, owner, country,
                        index, offset, sort, "user", "owner"
                ))
    }

    override fun filterList(game: String?, user: String?, owner: String?, country: ArrayList<String>?, index: Int?, offset: Int?, sort: String?): Observable<APIResult<ArrayList<Country>>> {
        // Passing a single null as the vararg yields an array holding one null, which Retrofit
        // skips, so no populate parameter is sent.
        return OAuthMiddlewareObservable(baseApiManager.oAuth(LeadAPIService::class.java)
                .filterList(
                        game, user, owner, country,
                        index, offset, sort, null
                ))
    }

    override fun setStatus(id: String?, status: String?): Observable<APIResult<Lead>> {
        return OAuthMiddlewareObservable(baseApiManager.oAuth(LeadAPIService::class.java)
                .setStatus(id, status, "user", "owner"))
    }

    // The adapters passed here come from User.CREATOR.deserializationById and
    // Lead.CREATOR.serializationJson, and oAuth gets the flag value true; the request itself
    // carries no populate.
    override fun create(lead: Lead?): Observable<APIResult<Lead>> {

        return OAuthMiddlewareObservable(
                baseApiManager.oAuth(LeadAPIService::class.java, true,
                        APITypeAdapter(User::class.java as Type, User.CREATOR.deserializationById)!!,
                        APITypeAdapter(Lead::class.java as Type, Lead.CREATOR.serializationJson)!!
                )
                        .create(lead))

    }

    // Uses different adapters from create and update, built from Lead and Game, and the flag value
    // false. It populates "user1" and "user2" instead of "user" and "owner".
    override fun timeline(leadId: String?, index: Int?, offset: Int?, sort: String?): Observable<APIResult<ArrayList<GameEvent>>> {

        return OAuthMiddlewareObservable(
                baseApiManager.oAuth(LeadAPIService::class.java, false,
                        APITypeAdapter(Lead::class.java as Type, Lead.CREATOR.deserializationById)!!,
                        APITypeAdapter(Game::class.java as Type, Game.CREATOR.deserializationById)!!
                )
                        .timeline(leadId, index, offset, sort, "user1", "user2"))

    }

    // Uses the same adapter setup as create. No populate values are passed, so the response
    // carries no populate request.
    override fun update(id: String?, lead: Lead?): Observable<APIResult<Lead>> {

        return OAuthMiddlewareObservable(
                baseApiManager.oAuth(LeadAPIService::class.java, true,
                        APITypeAdapter(User::class.java as Type, User.CREATOR.deserializationById)!!,
                        APITypeAdapter(Lead::class.java as Type, Lead.CREATOR.serializationJson)!!
                )
                        .update(id,lead))

    }

    // Like setStatus, this populates "user" and "owner" on the returned lead.
    override fun attachOwner(id: String?): Observable<APIResult<Lead>> {

        return OAuthMiddlewareObservable(baseApiManager.oAuth(LeadAPIService::class.java)
                .attachOwner(id, "user", "owner"))

    }

    // The confirmation string is passed through unchanged as the path segment.
    override fun confirmLeadOwner(id: String?, confirmation: String?): Observable<APIResult<Lead>> {

        return OAuthMiddlewareObservable(baseApiManager.oAuth(LeadAPIService::class.java)
                .confirmLeadOwner(id, confirmation, "user", "owner"))

    }
}
