/*
 * Turns each wall event operation into a call on a WallEventAPIService built by the shared
 * BaseApiManager. The resulting Observable or Completable is wrapped in the OAuthMiddleware
 * helpers inherited from the parent class. The two listing methods check the stored auth token
 * first: with no usable token they build the service through basicAuth with the app credentials
 * from BravonCoreKit, and otherwise through oAuth. Listing calls register eleven type adapters and
 * pass a fixed list of sixteen names. read, remove and setRead build a plain oAuth service, and
 * create registers only a WallEvent serializer. One instance is shared process-wide through
 * getInstance, which builds it on first use.
 */
package pt.talvenor.bravon.core.kit.domain.manager.wallEvent

import android.content.Context

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.BravonCoreKit
import pt.talvenor.bravon.core.kit.domain.entity.CalendarEvent
import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.Comment
import pt.talvenor.bravon.core.kit.domain.entity.Coupon
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.core.kit.domain.entity.GameScore
import pt.talvenor.bravon.core.kit.domain.entity.Rating
import pt.talvenor.bravon.core.kit.domain.entity.SurveyContext
import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.entity.Voucher
import pt.talvenor.bravon.core.kit.domain.entity.WallCard
import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.core.kit.domain.manager.OAuthMiddleware
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import pt.talvenor.bravon.core.kit.domain.service.httpService.APITypeAdapter
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

/**
 * Takes the token manager for the OAuthMiddleware parent, which the methods later read back as
 * authTokenManager, and a BaseApiManager typed to WallEventAPIService, from which every method
 * builds its service.
 */
class WallEventManager(authTokenManager: AuthTokenManager, private val baseApiManager: BaseApiManager<WallEventAPIService>) : OAuthMiddleware(authTokenManager), WallEventManagerProtocol {
    /**
     * Get a list of all WallEvents
     *
     * @param sort   order param
     * @param types  type param
     */
    override fun list(index: Int, offset: Int, sort: String, types: Array<out String>?): Observable<APIResult<ArrayList<WallEvent>>> {
        // Basic auth is chosen when there is no token object or when its token string is null or
        // empty, so an empty token string counts the same as a missing one; any non-empty token
        // picks oAuth.
        return if (authTokenManager.token?.token.isNullOrEmpty()) {
            // Both branches register the same eleven adapters and pass the same list arguments;
            // only the way the service is authenticated differs, so a change to the adapter list
            // or the name list must be made in both. Voucher and Coupon use deserializationItem
            // while the other nine types use deserializationPopulated.
            OAuthMiddlewareObservable(baseApiManager.basicAuth(WallEventAPIService::class.java, BravonCoreKit.getInstance().APP_ID, BravonCoreKit.getInstance().APP_SECRET, false, APITypeAdapter(Rating::class.java, Rating.CREATOR.deserializationPopulated), APITypeAdapter(Game::class.java, Game.CREATOR.deserializationPopulated), APITypeAdapter(GameEvent::class.java, GameEvent.CREATOR.deserializationPopulated), APITypeAdapter(GameScore::class.java, GameScore.CREATOR.deserializationPopulated), APITypeAdapter(Comment::class.java, Comment.CREATOR.deserializationPopulated), APITypeAdapter(Voucher::class.java, Voucher.CREATOR.deserializationItem), APITypeAdapter(Coupon::class.java, Coupon.CREATOR.deserializationItem), APITypeAdapter(Trophy::class.java, Trophy.CREATOR.deserializationPopulated), APITypeAdapter(ChatGroup::class.java, ChatGroup.CREATOR.deserializationPopulated), APITypeAdapter(CalendarEvent::class.java, CalendarEvent.CREATOR.deserializationPopulated), APITypeAdapter(SurveyContext::class.java, SurveyContext.CREATOR.deserializationPopulated)
            ).list(index, offset, sort, types, "owner", "target", "rating", "game", "event", "score", "comment", "trophy", "trophy.trophyCustom", "trophy.game", "trophy.course", "survey", "surveyContext", "chatGroup", "calendarEvent", "calendarEvent.eventType"))
        } else {
            OAuthMiddlewareObservable(baseApiManager.oAuth(WallEventAPIService::class.java, false, APITypeAdapter(Rating::class.java, Rating.CREATOR.deserializationPopulated), APITypeAdapter(Game::class.java, Game.CREATOR.deserializationPopulated), APITypeAdapter(GameEvent::class.java, GameEvent.CREATOR.deserializationPopulated), APITypeAdapter(GameScore::class.java, GameScore.CREATOR.deserializationPopulated), APITypeAdapter(Comment::class.java, Comment.CREATOR.deserializationPopulated), APITypeAdapter(Voucher::class.java, Voucher.CREATOR.deserializationItem), APITypeAdapter(Coupon::class.java, Coupon.CREATOR.deserializationItem), APITypeAdapter(Trophy::class.java, Trophy.CREATOR.deserializationPopulated), APITypeAdapter(ChatGroup::class.java, ChatGroup.CREATOR.deserializationPopulated), APITypeAdapter(CalendarEvent::class.java, CalendarEvent.CREATOR.deserializationPopulated), APITypeAdapter(SurveyContext::class.java, SurveyContext.CREATOR.deserializationPopulated)
            ).list(index, offset, sort, types, "owner", "target", "rating", "game", "event", "score", "comment", "trophy", "trophy.trophyCustom", "trophy.game", "trophy.course", "survey", "surveyContext", "chatGroup", "calendarEvent", "calendarEvent.eventType"))
        }
    }

    /**
     * Read a WallEvent
     *
     * @param id wallEvent id
     */
    override fun read(id: String): Observable<APIResult<WallEvent>> {
        // Always goes through oAuth, with no basicAuth fallback and no type adapters, although it
        // asks for the same sixteen names, including the dotted ones, as the listing calls.
        return OAuthMiddlewareObservable(baseApiManager.oAuth(WallEventAPIService::class.java).read(id, "owner", "target", "rating", "game", "event", "score", "comment", "trophy", "trophy.trophyCustom", "trophy.game", "trophy.course", "survey", "surveyContext", "chatGroup", "calendarEvent", "calendarEvent.eventType"))
    }

    /**
     * Remove a WallEvent
     *
     * @param id wallEvent id
     */
    override fun remove(id: String): Completable {
        // Wrapped as a Completable, so callers get only completion or an error, with no response
        // body.
        return OAuthMiddlewareCompletable(baseApiManager.oAuth(WallEventAPIService::class.java).remove(id))
    }

    /**
     * Create a WallEvent
     *
     * @param event WallEvent object
     */
    override fun create(event: WallEvent): Completable {
        // The only adapter here serializes WallEvent through serializationJson; the nested types
        // registered for listing are not added to this service.
        return OAuthMiddlewareCompletable(baseApiManager.oAuth(WallEventAPIService::class.java, false, APITypeAdapter(WallEvent::class.java, WallEvent.CREATOR.serializationJson)).create(event))
    }

    /**
     * Set Read a WallEvent
     *
     * @param id wallEvent id
     */
    override fun setRead(id: String): Completable {
        // Like remove, this uses only the oAuth path and yields a Completable.
        return OAuthMiddlewareCompletable(baseApiManager.oAuth(WallEventAPIService::class.java).setRead(id))
    }

    /**
     * Get a list of all WallCards
     *
     * @param sort   order param
     * @param types  type param
     * @param unread unread param
     * @param search search param
     */
    override fun getCardList(index: Int, offset: Int, sort: String, types: Array<out String>?, unread: Boolean?, search: String?): Observable<APIResult<ArrayList<WallCard>>> {
        // Same token test and same two-branch build as list; unread and search, which may be null,
        // are handed on unchanged between the sort and types arguments and the name list.
        return if (authTokenManager.token?.token.isNullOrEmpty()) {
            OAuthMiddlewareObservable(baseApiManager.basicAuth(WallEventAPIService::class.java, BravonCoreKit.getInstance().APP_ID, BravonCoreKit.getInstance().APP_SECRET, false, APITypeAdapter(Rating::class.java, Rating.CREATOR.deserializationPopulated), APITypeAdapter(Game::class.java, Game.CREATOR.deserializationPopulated), APITypeAdapter(GameEvent::class.java, GameEvent.CREATOR.deserializationPopulated), APITypeAdapter(GameScore::class.java, GameScore.CREATOR.deserializationPopulated), APITypeAdapter(Comment::class.java, Comment.CREATOR.deserializationPopulated), APITypeAdapter(Voucher::class.java, Voucher.CREATOR.deserializationItem), APITypeAdapter(Coupon::class.java, Coupon.CREATOR.deserializationItem), APITypeAdapter(Trophy::class.java, Trophy.CREATOR.deserializationPopulated), APITypeAdapter(ChatGroup::class.java, ChatGroup.CREATOR.deserializationPopulated), APITypeAdapter(CalendarEvent::class.java, CalendarEvent.CREATOR.deserializationPopulated), APITypeAdapter(SurveyContext::class.java, SurveyContext.CREATOR.deserializationPopulated)
            ).getCardList(index, offset, sort, types, unread, search, "owner", "target", "rating", "game", "event", "score", "comment", "trophy", "trophy.trophyCustom", "trophy.game", "trophy.course", "survey", "surveyContext", "chatGroup", "calendarEvent", "calendarEvent.eventType"))
        } else {
            OAuthMiddlewareObservable(baseApiManager.oAuth(WallEventAPIService::class.java, false, APITypeAdapter(Rating::class.java, Rating.CREATOR.deserializationPopulated), APITypeAdapter(Game::class.java, Game.CREATOR.deserializationPopulated), APITypeAdapter(GameEvent::class.java, GameEvent.CREATOR.deserializationPopulated), APITypeAdapter(GameScore::class.java, GameScore.CREATOR.deserializationPopulated), APITypeAdapter(Comment::class.java, Comment.CREATOR.deserializationPopulated), APITypeAdapter(Voucher::class.java, Voucher.CREATOR.deserializationItem), APITypeAdapter(Coupon::class.java, Coupon.CREATOR.deserializationItem), APITypeAdapter(Trophy::class.java, Trophy.CREATOR.deserializationPopulated), APITypeAdapter(ChatGroup::class.java, ChatGroup.CREATOR.deserializationPopulated), APITypeAdapter(CalendarEvent::class.java, CalendarEvent.CREATOR.deserializationPopulated), APITypeAdapter(SurveyContext::class.java, SurveyContext.CREATOR.deserializationPopulated)
            ).getCardList(index, offset, sort, types, unread, search, "owner", "target", "rating", "game", "event", "score", "comment", "trophy", "trophy.trophyCustom", "trophy.game", "trophy.course", "survey", "surveyContext", "chatGroup", "calendarEvent", "calendarEvent.eventType"))
        }
    }

    companion object {
        /**
         * Volatile so that a value written inside createInstance under the lock is seen by the
         * unlocked read in getInstance on other threads.
         */
        @Volatile
        private var INSTANCE: WallEventManager? = null

        /**
         * Only the call that actually creates the instance uses its context and authTokenManager;
         * once INSTANCE is set, later arguments are ignored and the existing manager is returned.
         */
        fun getInstance(context: Context, authTokenManager: AuthTokenManager): WallEventManager {
            if (INSTANCE == null)
                createInstance(context, authTokenManager)
            return INSTANCE as WallEventManager
        }

        /**
         * Synchronized on the companion, so two threads that both saw null in getInstance run this
         * one at a time.
         */
        @Synchronized
        private fun createInstance(context: Context, authTokenManager: AuthTokenManager) {
            // The second null check stops a thread that waited on the lock from replacing the
            // instance the first thread just stored.
            if (INSTANCE == null) {
                // This is where the BaseApiManager for the shared manager is built, from whatever
                // context the first caller passed.
                INSTANCE = WallEventManager(authTokenManager, BaseApiManager(context))
            }
        }
    }
}
