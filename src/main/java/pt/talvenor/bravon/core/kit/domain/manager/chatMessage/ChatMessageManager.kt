/*
 * Gives callers the chat message list through ChatMessageManagerProtocol. Each call asks
 * baseApiManager.oAuth for a ChatMessageAPIService and passes the resulting Observable to
 * OAuthMiddlewareObservable. That method comes from the OAuthMiddleware base, which was given the
 * AuthTokenManager. One shared manager lives in the companion object and is created on the first
 * getInstance call.
 */
package pt.talvenor.bravon.core.kit.domain.manager.chatMessage

import android.content.Context
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.ChatMessage
import pt.talvenor.bravon.core.kit.domain.entity.Rating
import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class ChatMessageManager(
    authTokenManager: AuthTokenManager,
    private val baseApiManager: BaseApiManager<ChatMessageAPIService>
) : OAuthMiddleware(authTokenManager), ChatMessageManagerProtocol {

    // -------------------------------------------------------------------------------------------
    // API calls
    // -------------------------------------------------------------------------------------------

    override fun list(
        id: String,
        index: Int,
        offset: Int,
        sort: String
    ): Observable<APIResult<ArrayList<ChatMessage>>> {
        // The service is built with false and with APITypeAdapters that pair Rating and Trophy
        // with their deserializationPopulated values. These match the populated "rating", "trophy"
        // and "trophy.trophyCustom" fields. The five populate names are fixed here, so the
        // protocol never exposes them.
        return OAuthMiddlewareObservable(
            baseApiManager.oAuth(
                ChatMessageAPIService::class.java,
                false,
                APITypeAdapter(Rating::class.java, Rating.deserializationPopulated),
                APITypeAdapter(Trophy::class.java, Trophy.deserializationPopulated)
            ).list(id, index, offset, sort, "sender", "trophy", "trophy.trophyCustom", "rating", "users")
        )
    }

    // -------------------------------------------------------------------------------------------
    // Instance
    // -------------------------------------------------------------------------------------------

    companion object {
        @Volatile
        private var instance: ChatMessageManager? = null

        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            // Checked again under the lock, so two threads that both saw null in getInstance still
            // create only one manager.
            if (instance == null) {
                instance = ChatMessageManager(
                    authTokenManager = authTokenManager,
                    baseApiManager = BaseApiManager(context)
                )
            }
        }

        /**
         * context and authTokenManager are used only on the first call. Later calls return the
         * existing manager and ignore both.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): ChatMessageManager {
            if (instance == null) createInstance(context, authTokenManager)
            return instance as ChatMessageManager
        }
    }
}
