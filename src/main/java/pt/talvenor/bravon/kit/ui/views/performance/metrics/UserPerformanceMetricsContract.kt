/*
 * Pairs the View and Presenter interfaces of the user performance metrics screen. Each presenter
 * load method takes a forceUpdate flag and feeds the view's stats, trophy, results, rating or
 * certificate methods. Results, ratings and certificates each have an init and a set method that
 * carry a total count, while trophies have only init methods.
 */
package pt.talvenor.bravon.kit.ui.views.performance.metrics

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.CourseCertificate
import pt.talvenor.bravon.core.kit.domain.entity.Rating
import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.entity.UserGameResults
import pt.talvenor.bravon.core.kit.domain.entity.UserRating
import pt.talvenor.bravon.core.kit.domain.entity.UserStats
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class UserPerformanceMetricsContract {

    /**
     * Interface for View
     */
    interface View : BaseView<Presenter> {

        /**
         * isUseMe is a nullable Boolean, so the view must handle null as well as true and false.
         */
        fun initPage(isUseMe: Boolean?)

        /**
         * isOnline lets the view show a different empty state when offline than when online.
         */
        fun showNoContent(isOnline: Boolean)

        /**
         * userStats is nullable, so the view must cope with a missing stats object.
         */
        fun showStats(userStats: UserStats?)

        fun setRefreshing(enabled: Boolean)


        /**
         * Of the list methods, only the init variants for results and certificates take a userId.
         */
        fun initResultsList(results: ArrayList<UserGameResults>, total: Int, userId: String)
        fun setResultsList(results: ArrayList<UserGameResults>, total: Int)


        /**
         * Rating and certificate lists and userRating must always be supplied.
         */
        fun initRatingList(ratings: ArrayList<Rating>, total: Int, userRating: UserRating)
        fun setRatingList(ratings: ArrayList<Rating>, total: Int, userRating: UserRating)

        fun initTrophyList(trophies: ArrayList<Trophy>)
        fun initTrophySkillsList(trophies: ArrayList<Trophy>)

        fun initCertificateList(certificates: ArrayList<CourseCertificate>, total: Int, userId: String)
        fun setCertificateList(certificates: ArrayList<CourseCertificate>, total: Int)
    }

    /**
     * Interface for Presenter
     */
    interface Presenter : BasePresenter {

        fun isOwnerProfile(): Boolean
        fun isAcademyServiceIsAvailable(): Boolean
        fun isCertificatesServiceIsAvailable(): Boolean
        fun isPerformServiceAvailable(): Boolean
        fun isConnectServiceAvailable(): Boolean


        fun loadStats(forceUpdate: Boolean)

        fun loadTrophies(forceUpdate: Boolean)

        fun loadResultsList(forceUpdate: Boolean)

        fun loadRatingList(forceUpdate: Boolean)

        fun loadCertificateList(forceUpdate: Boolean)
    }
}
