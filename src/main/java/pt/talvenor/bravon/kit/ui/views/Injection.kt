/*
 * Hands out the app's data-layer objects to UI code from one place, so callers ask for a manager
 * by context instead of building it themselves. Each provide function forwards to the target
 * class's getInstance. The preferences-backed AuthTokenManager is obtained first and passed to
 * almost every manager, so a call such as provideGameManager walks Context → PreferencesHelper →
 * AuthTokenManager → GameManager. Injection keeps no fields of its own. Any reuse of instances
 * between calls comes from the getInstance methods, not from this object. Every function that
 * takes a context needs a non-null one.
 */
package pt.talvenor.bravon.kit.ui.views

import android.content.Context

import pt.talvenor.bravon.core.kit.domain.manager.academy.AcademyManager
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.badge.BadgeManager
import pt.talvenor.bravon.core.kit.domain.manager.candidate.CandidateManager
import pt.talvenor.bravon.core.kit.domain.manager.cards.PaymentCardManager
import pt.talvenor.bravon.core.kit.domain.manager.certificate.CertificateManager
import pt.talvenor.bravon.core.kit.domain.manager.chatGroup.ChatGroupManager
import pt.talvenor.bravon.core.kit.domain.manager.chatMessage.ChatMessageManager
import pt.talvenor.bravon.core.kit.domain.manager.coinStats.CoinStatsManager
import pt.talvenor.bravon.core.kit.domain.manager.comment.CommentManager
import pt.talvenor.bravon.core.kit.domain.manager.coupons.CouponsManager
import pt.talvenor.bravon.core.kit.domain.manager.currency.CurrencyManager
import pt.talvenor.bravon.core.kit.domain.manager.device.UserDeviceManager
import pt.talvenor.bravon.core.kit.domain.manager.game.GameManager
import pt.talvenor.bravon.core.kit.domain.manager.gameEvent.GameEventManager
import pt.talvenor.bravon.core.kit.domain.manager.gameScore.GameScoreManager
import pt.talvenor.bravon.core.kit.domain.manager.gameStats.GameStatsManager
import pt.talvenor.bravon.core.kit.domain.manager.hardskills.HardSkillsManager
import pt.talvenor.bravon.core.kit.domain.manager.journey.JourneyManager
import pt.talvenor.bravon.core.kit.domain.manager.language.LanguageManager
import pt.talvenor.bravon.core.kit.domain.manager.lead.LeadManager
import pt.talvenor.bravon.core.kit.domain.manager.leaderBoard.LeaderBoardManager
import pt.talvenor.bravon.core.kit.domain.manager.lessonModule.LessonModuleManager
import pt.talvenor.bravon.core.kit.domain.manager.organization.OrganizationManager
import pt.talvenor.bravon.core.kit.domain.manager.passwordRecover.PasswordRecoverManager
import pt.talvenor.bravon.core.kit.domain.manager.payments.PaymentManager
import pt.talvenor.bravon.core.kit.domain.manager.place.PlaceManager
import pt.talvenor.bravon.core.kit.domain.manager.print.PrintManager
import pt.talvenor.bravon.core.kit.domain.manager.quiz.QuizManager
import pt.talvenor.bravon.core.kit.domain.manager.rating.RatingManager
import pt.talvenor.bravon.core.kit.domain.manager.report.ReportManager
import pt.talvenor.bravon.core.kit.domain.manager.services.ServicesConnectorManager
import pt.talvenor.bravon.core.kit.domain.manager.survey.SurveyManager
import pt.talvenor.bravon.core.kit.domain.manager.tip.TipManager
import pt.talvenor.bravon.core.kit.domain.manager.topicMessage.TopicMessageManager
import pt.talvenor.bravon.core.kit.domain.manager.trophy.TrophyManager
import pt.talvenor.bravon.core.kit.domain.manager.upload.UploadManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.manager.userGameResults.UserGameResultsManager
import pt.talvenor.bravon.core.kit.domain.manager.userStats.UserStatsManager
import pt.talvenor.bravon.core.kit.domain.manager.vouchers.VoucherManager
import pt.talvenor.bravon.core.kit.domain.manager.wallEvent.WallEventManager
import pt.talvenor.bravon.core.kit.domain.manager.walletArchived.WalletArchivedManager
import pt.talvenor.bravon.core.kit.domain.manager.walletGameCoins.WalletGameCoinsManager
import pt.talvenor.bravon.core.kit.domain.service.dataManager.PreferencesHelper
import pt.talvenor.bravon.core.kit.helpers.Preferences
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import pt.talvenor.bravon.kit.ui.utils.schedulers.SchedulerProvider

/**
 * Declared as a Kotlin object, so there is exactly one Injection and callers use it as
 * Injection.provideX(context). It needs no setup and no particular order of calls.
 */
object Injection {
    /**
     * The parameter is nullable, but the !! turns a null Context into an immediate
     * NullPointerException. The same holds for every function below that takes a context, so the
     * nullable type does not make null a valid input anywhere here.
     */
    fun providePreferencesHelper(context: Context?): PreferencesHelper {
        return PreferencesHelper.getInstance(context!!)
    }

    /**
     * Obtains the helper with PreferencesHelper.getInstance directly rather than through
     * providePreferencesHelper. Both paths make the same call, so a change to how the helper is
     * obtained has to be made in both places.
     */
    fun providePreferences(context: Context?): Preferences {
        return Preferences.getInstance(PreferencesHelper.getInstance(context!!))
    }

    /**
     * After context!! in the first argument, Kotlin smart-casts context to non-null, which is why
     * the second argument can pass it without another !!. The token manager returned here is the
     * dependency handed to the managers below, so a change in how it is built reaches all of them.
     */
    fun provideAuthTokenManager(context: Context?): AuthTokenManager {
        return AuthTokenManager.getInstance(context!!, PreferencesHelper.getInstance(context))
    }

    /**
     * Arguments are evaluated left to right, so a null context fails on context!! here before
     * provideAuthTokenManager is entered. With a real context, this call resolves the token
     * manager again each time, because Injection stores nothing between calls.
     */
    fun provideUserManager(context: Context?): UserManager {
        return UserManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    /**
     * Unlike the managers around it, PasswordRecoverManager receives only the context and no
     * AuthTokenManager. Adding a token argument here would need a matching getInstance overload on
     * that class.
     */
    fun providePasswordRecoverManager(context: Context?): PasswordRecoverManager {
        return PasswordRecoverManager.getInstance(context!!)
    }

    /**
     * This function and every manager function below follow one pattern: the context plus the
     * token manager from provideAuthTokenManager. Each call therefore runs
     * PreferencesHelper.getInstance, then AuthTokenManager.getInstance, and only then the
     * manager's own getInstance.
     */
    fun provideUserDeviceManager(context: Context?): UserDeviceManager {
        return UserDeviceManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideUploadManager(context: Context?): UploadManager {
        return UploadManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideGameManager(context: Context?): GameManager {
        return GameManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideGameScoreManager(context: Context?): GameScoreManager {
        return GameScoreManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideLeaderBoardManager(context: Context?): LeaderBoardManager {
        return LeaderBoardManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideGameEventManager(context: Context?): GameEventManager {
        return GameEventManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideCommentManager(context: Context?): CommentManager {
        return CommentManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideReportManager(context: Context?): ReportManager {
        return ReportManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideGameStatsManager(context: Context?): GameStatsManager {
        return GameStatsManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideWallEventManager(context: Context?): WallEventManager {
        return WallEventManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideRatingManager(context: Context?): RatingManager {
        return RatingManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideUserGameResultsManager(context: Context?): UserGameResultsManager {
        return UserGameResultsManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideChatGroupManager(context: Context?): ChatGroupManager {
        return ChatGroupManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    /**
     * The chat group and chat message managers are obtained by separate calls, and each call
     * builds its own token-manager chain. A screen that needs both triggers two
     * AuthTokenManager.getInstance calls and two PreferencesHelper.getInstance calls.
     */
    fun provideChatMessageManager(context: Context?): ChatMessageManager {
        return ChatMessageManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideUserStatsManager(context: Context?): UserStatsManager {
        return UserStatsManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideTrophyManager(context: Context?): TrophyManager {
        return TrophyManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideLanguageManager(context: Context?): LanguageManager {
        return LanguageManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideCurrencyManager(context: Context?): CurrencyManager {
        return CurrencyManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun providePlaceManager(context: Context?): PlaceManager {
        return PlaceManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideHardSkillManager(context: Context?): HardSkillsManager {
        return HardSkillsManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideCandidateManager(context: Context?): CandidateManager {
        return CandidateManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideBadgeManager(context: Context?): BadgeManager {
        return BadgeManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideCouponsManager(context: Context?): CouponsManager {
        return CouponsManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideVoucherManager(context: Context?): VoucherManager {
        return VoucherManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideCoinStatsManager(context: Context?): CoinStatsManager {
        return CoinStatsManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    /**
     * The wallet coin and archived wallet managers are independent of each other here. Asking for
     * one does not create or pass along the other, and both receive only the context and the token
     * manager.
     */
    fun provideWalletGameCoinsManager(context: Context?): WalletGameCoinsManager {
        return WalletGameCoinsManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideWalletArchivedManager(context: Context?): WalletArchivedManager {
        return WalletArchivedManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideLeadManager(context: Context?): LeadManager {
        return LeadManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideLessonModuleManager(context: Context?): LessonModuleManager {
        return LessonModuleManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideQuizManager(context: Context?): QuizManager {
        return QuizManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideServicesConnectorManager(context: Context?): ServicesConnectorManager {
        return ServicesConnectorManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideSurveyManager(context: Context?): SurveyManager {
        return SurveyManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideTopicMessageManager(context: Context?): TopicMessageManager {
        return TopicMessageManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideOrganizationManager(context: Context?): OrganizationManager {
        return OrganizationManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideTipManager(context: Context?): TipManager {
        return TipManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideJourneyManager(context: Context?): JourneyManager {
        return JourneyManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideCertificateManager(context: Context?): CertificateManager {
        return CertificateManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun providePrintManager(context: Context?): PrintManager {
        return PrintManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun provideAcademyManager(context: Context?): AcademyManager {
        return AcademyManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    /**
     * PaymentManager and PaymentCardManager get the same two arguments as every other manager.
     * Neither receives the other or the CurrencyManager from this object, so any link between them
     * has to come from inside their own classes.
     */
    fun providePaymentManager(context: Context?): PaymentManager {
        return PaymentManager.getInstance(context!!, provideAuthTokenManager(context))
    }

    fun providePaymentCardManager(context: Context?): PaymentCardManager {
        return PaymentCardManager.getInstance(context!!, provideAuthTokenManager(context))
    }


    /**
     * The only provider with no parameter and no !! check, so it does not depend on a Context at
     * all. Its declared return type is BaseSchedulerProvider, which means callers see only that
     * type and not SchedulerProvider's own members.
     */
    fun provideSchedulerProvider(): BaseSchedulerProvider {
        return SchedulerProvider.getInstance()
    }
}
