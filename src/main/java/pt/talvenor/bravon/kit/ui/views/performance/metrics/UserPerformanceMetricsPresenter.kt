/*
 * Loads one user's performance data (stats, average ratings, game results and certificates)
 * through the managers and shows it in the view. Each request runs on the computation scheduler,
 * and its result is delivered on the UI scheduler. Every load ends by calling handleProcess
 * exactly once: when it is skipped because its service is disabled, when it gets a response, or
 * when it fails. handleProcess counts these calls against totalProcess and shows the empty state
 * after the last one. All subscriptions share one CompositeDisposable, which unsubscribe clears.
 */
package pt.talvenor.bravon.kit.ui.views.performance.metrics

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.AuthToken
import pt.talvenor.bravon.core.kit.domain.entity.CourseCertificate
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.core.kit.domain.entity.Rating
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserGameResults
import pt.talvenor.bravon.core.kit.domain.entity.UserRating
import pt.talvenor.bravon.core.kit.domain.entity.UserStats
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.certificate.CertificateManager
import pt.talvenor.bravon.core.kit.domain.manager.rating.RatingManager
import pt.talvenor.bravon.core.kit.domain.manager.userGameResults.UserGameResultsManager
import pt.talvenor.bravon.core.kit.domain.manager.userStats.UserStatsManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class UserPerformanceMetricsPresenter (
        mView: UserPerformanceMetricsContract.View,
        private val user: User,
        private val userStatsManager: UserStatsManager,
        private val authTokenManager: AuthTokenManager,
        private val ratingManager: RatingManager,
        private val userGameResultsManager: UserGameResultsManager,
        private val mCertificateManager: CertificateManager,
        schedulerProvider: BaseSchedulerProvider): UserPerformanceMetricsContract.Presenter {

    /**
     * Preconditions.checkNotNull throws NullPointerException on a null argument, so a bad view
     * fails at construction rather than on first use.
     */
    private val mView: UserPerformanceMetricsContract.View = Preconditions.checkNotNull(mView)
    private val mSchedulerProvider: BaseSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    private val mSubscriptions = CompositeDisposable()

    /**
     * These fields stay null until their load gets a response. An error or a skipped load leaves
     * the previous value in place.
     */
    private var userStats: UserStats? = null
    private var ratingList: ArrayList<Rating>? = null
    private var resultsList: ArrayList<UserGameResults>? = null
    private var certificateList: ArrayList<CourseCertificate>? = null

    /**
     * process counts finished loads in the current round, and totalProcess is the number of loads
     * expected in that round.
     */
    private var process = 0
    private var totalProcess = 0

    /**
     * The service flags are read once, when the presenter is built. Later changes in UiCacheMemory
     * are not seen by this instance.
     */
    private val connectIsAvailable = UiCacheMemory.checkServiceIsEnabled(OrganizationServiceStatus.SERVICES.CONNECT, true)
    private val performIsAvailable = UiCacheMemory.checkServiceIsEnabled(OrganizationServiceStatus.SERVICES.PERFORM, true)
    private val certificatesIsAvailable = UiCacheMemory.checkServiceIsEnabled(OrganizationServiceStatus.SERVICES.CERTIFICATES, true)
    private val academyIsAvailable = UiCacheMemory.checkServiceIsEnabled(OrganizationServiceStatus.SERVICES.ACADEMY, true)

    init {
        // Registers this presenter with the view as soon as it is constructed.
        mView.setPresenter(this)
    }

    override fun onViewInit() {

        loadStats(false)

        // The page is marked as the user's own only when the user has a non-empty _id equal to the
        // cached USER_ME id. isOwnerProfile compares against the auth token instead.
        mView.initPage(!user._id.isNullOrEmpty() && user._id == UiCacheMemory.USER_ME?._id)

        // The lists start empty with a total of 0 so the view can draw before any data arrives. A
        // missing rating becomes a fresh UserRating.
        mView.initRatingList(ArrayList(), 0, user.rating ?: UserRating())
        mView.initResultsList(ArrayList(), 0, user._id ?: "")
        mView.initCertificateList(ArrayList(), 0, user._id ?: "")

        // These are set after loadStats has started. If stats are skipped, handleProcess runs
        // synchronously with totalProcess still 0: process becomes 1, which does not match 0. This
        // reset then sets process back to 0.
        totalProcess = 4
        process = 0
    }

    override fun subscribe() {
    }

    override fun unsubscribe() {
        // clear disposes pending requests, so their callbacks and handleProcess calls never
        // arrive. The container stays usable for later loads.
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean){
        if (isOnline) {
            // Each of the four loads calls handleProcess once, so a full round takes process from
            // 0 to 4.
            loadStats(true); loadRatingList(true); loadResultsList(true); loadCertificateList(true)
        } else mView.showNoContent(false)
    }

    override fun isConnectServiceAvailable(): Boolean {
        return connectIsAvailable
    }

    override fun isPerformServiceAvailable(): Boolean {
        return performIsAvailable
    }

    override fun isCertificatesServiceIsAvailable(): Boolean {
        return certificatesIsAvailable
    }

    override fun isAcademyServiceIsAvailable(): Boolean {
        return academyIsAvailable
    }

    override fun isOwnerProfile(): Boolean {
        val token: AuthToken? = authTokenManager.getToken()
        // If there is no token, the left side is null, so the result is true only when the user's
        // _id is also null.
        return token?.user == this.user._id
    }

    // Counts finished loads; once all have finished, shows the empty state if nothing was returned
    private fun handleProcess(){
        // Example with totalProcess 4: the first three calls raise process to 1, 2 and 3 without
        // matching. The fourth call makes it 4, which runs the empty check.
        if(totalProcess == ++process){
            // A null field (skipped or failed load) makes its ?.isEmpty() == true test false, so
            // the empty state is shown only when stats, ratings and results all loaded and were
            // empty. The certificate list is not part of this check.
            if(userStats?.isEmptyOrNull() == true && ratingList?.isEmpty() == true && resultsList?.isEmpty() == true){
                mView.showNoContent(true)
            }
            // Resets the counter so the next round of loads counts from zero.
            process = 0
        }
    }

    override fun loadStats(forceUpdate: Boolean ) {

        // Stats are skipped only when connect, perform and academy are all disabled. handleProcess
        // still runs so the round can complete.
        if(!isConnectServiceAvailable() && !isPerformServiceAvailable() && !isAcademyServiceIsAvailable()) {
            handleProcess()
            return
        }

        mView.setRefreshing(true)

        // The owner's stats come from getMe; any other user's stats come from get with their id,
        // or an empty string if the id is null.
        val observable = if (isOwnerProfile()) userStatsManager.getMe() else userStatsManager.get(user._id ?: "")
        mSubscriptions.add(observable.subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<UserStats> {
                    override fun onResponse(responseCode: Int, data: UserStats, total: Int, timeServer: Long) {
                        userStats = data
                        mView.setRefreshing(false)
                        // handleProcess runs after userStats is stored, so the empty check on the
                        // last load already sees this response.
                        handleProcess()
                        mView.showStats(data)
                        mView.initTrophyList(data.trophies ?: ArrayList())
                        mView.initTrophySkillsList(data.skillsTrophies ?: ArrayList())
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        handleProcess()
                        mView.setRefreshing(false)

                        // A lost connection shows the no-content state with false instead of an
                        // error message. Any other error is passed to showError.
                        if (!error.equals(AppError.ERROR_NO_INTERNET))
                            mView.showError(error)
                        else
                            mView.showNoContent(false)
                    }
                })))
    }

    override fun loadRatingList(forceUpdate: Boolean) {

        // Ratings depend only on the connect service.
        if(!isConnectServiceAvailable()) {
            handleProcess()
            return
        }

        mSubscriptions.add(ratingManager.averageList(
                        owner = user._id)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<Rating>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<Rating>, total: Int, timeServer: Long) {
                        // The list and total from the response go to the view together with the
                        // user's own rating.
                        ratingList = data
                        handleProcess()
                        mView.setRatingList(data, total, user.rating ?: UserRating())
                    }
                    override fun onError(responseCode: Int, error: AppError) {
                        handleProcess()
                        mView.showError(error)
                    }
                })))
    }

    override fun loadResultsList(forceUpdate: Boolean) {

        // Game results depend only on the perform service.
        if(!isPerformServiceAvailable()) {
            handleProcess()
            return
        }

        // Results are requested for this user, sorted by the "-date" key, with the index and
        // offset values passed as given.
        mSubscriptions.add(userGameResultsManager.list(
                        userId = user._id,
                        index = -1,
                        offset = -1,
                        sort = "-date")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<UserGameResults>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<UserGameResults>, total: Int, timeServer: Long) {
                        resultsList = data
                        handleProcess()
                        mView.setResultsList(data, total)
                    }
                    override fun onError(responseCode: Int, error: AppError) {
                        handleProcess()
                        mView.showError(error)
                    }
                })))
    }

    override fun loadCertificateList(forceUpdate: Boolean) {

        // Certificates depend only on the certificates service. Their result still counts toward
        // the round, even though the empty check ignores it.
        if(!isCertificatesServiceIsAvailable()) {
            handleProcess()
            return
        }

        mSubscriptions.add(mCertificateManager.list(
                ownerId = user._id)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<CourseCertificate>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<CourseCertificate>, total: Int, timeServer: Long) {
                        // Stored before handleProcess so that every field holds its latest
                        // response when the round completes.
                        certificateList = data
                        handleProcess()
                        mView.setCertificateList(data, total)
                    }
                    override fun onError(responseCode: Int, error: AppError) {
                        handleProcess()
                        mView.showError(error)
                    }
                })))
    }

    override fun loadTrophies(forceUpdate: Boolean) {

    }

}
