/*
 * Lists active vouchers page by page and converts vouchers for a game through an
 * OAuth-authenticated Retrofit client. Both calls build a client with BaseApiManager.oAuth and an
 * APITypeAdapter for Game, and wrap the request in OAuthMiddlewareObservable from the base class.
 * A single instance is shared through getInstance, which creates it lazily under a lock.
 */
package pt.talvenor.bravon.core.kit.domain.manager.vouchers

import android.content.Context
import io.reactivex.Observable
import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.Voucher
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

class VoucherManager constructor(authTokenManager: AuthTokenManager,
                                 private val baseApiManager: BaseApiManager<VoucherAPIService>):
        OAuthMiddleware(authTokenManager),
        VoucherManagerProtocol {

    /**
     * Always requests status active with no game or owner filter, so those two parameters are
     * dropped from the query. index, offset and sort pass through unchanged, and when any of them
     * is null it is omitted too. The game field is populated, which matches the Game adapter
     * registered on the client.
     */
    override fun getList(index: Int?, offset: Int?, sort: String?): Observable<APIResult<ArrayList<Voucher>>> {
        return OAuthMiddlewareObservable(
                baseApiManager.oAuth(
                        VoucherAPIService::class.java,
                        false,
                        APITypeAdapter(Game::class.java, Game.deserializationPopulated)
                ).getList(
                        status = "active",
                        game = null,
                        owner = null,
                        index = index,
                        offset = offset,
                        sort = sort,
                        populate = *arrayOf("game")
                )
        )
    }

    /**
     * No populate values are given, so the vararg is empty and the request carries no populate
     * parameter, even though the Game adapter is still registered.
     */
    override fun convert(game: String?): Observable<APIResult<Voucher>> {
        return OAuthMiddlewareObservable(
                baseApiManager.oAuth(
                        VoucherAPIService::class.java,
                        false,
                        APITypeAdapter(Game::class.java, Game.deserializationPopulated)
                ).convert(
                        game = game
                )
        )
    }

    companion object {
        /**
         * Volatile, so a thread that reads a non-null value outside the lock sees a fully built
         * manager.
         */
        @Volatile
        private var INSTANCE: VoucherManager? = null

        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            // Checked again inside the synchronized method, so concurrent first calls create only
            // one manager.
            if (INSTANCE == null) {
                INSTANCE =
                        VoucherManager(
                                authTokenManager,
                                BaseApiManager(context)
                        )
            }
        }

        /**
         * Only the first call's context and authTokenManager are used; later calls return the
         * existing manager whatever arguments they pass.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): VoucherManager {
            if (INSTANCE == null)
                createInstance(context, authTokenManager)
            return INSTANCE as VoucherManager
        }
    }
}
