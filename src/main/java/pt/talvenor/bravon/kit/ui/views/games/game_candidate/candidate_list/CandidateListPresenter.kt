/*
 * Fetches a game's candidates through CandidateManager and feeds them to the list view, running
 * the request on the computation scheduler and delivering results on the ui scheduler. Each
 * request is kept in a CompositeDisposable that unsubscribe clears. The forceRefresh flag on each
 * request decides whether the view's loader or its swipe spinner is shown and hidden. Results
 * shorter than MAX_CANDIDARES are padded with blank candidates before setList.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_candidate.candidate_list

import com.google.common.base.Preconditions
import io.reactivex.disposables.CompositeDisposable
import pt.talvenor.bravon.core.kit.domain.entity.Candidate
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.manager.candidate.CandidateManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class CandidateListPresenter(mView: CandidateListContract.View,
                             private val game: Game?,
                             private val referencedBy: String?,
                             private val candidateManager: CandidateManager,
                             schedulerProvider: BaseSchedulerProvider)
    : CandidateListContract.Presenter {
    /**
     * Guava checkNotNull throws NullPointerException on a null view or scheduler provider, so
     * construction fails at once.
     */
    private val mView: CandidateListContract.View = Preconditions.checkNotNull(mView)
    private val mSchedulerProvider: BaseSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    private val MAX_CANDIDARES = 6

    init {
        // Registers this presenter with the view during construction, before any other call on it.
        mView.setPresenter(this)
    }

    override fun subscribe() {}

    override fun onViewInit() {
        mView.getChallengeInfo(game)
        // Passing an empty list makes the fragment's initList start the first page load.
        mView.initList(ArrayList(), 0)
    }

    override fun unsubscribe() {
        // clear disposes pending requests so their callbacks stop reaching the view, while the
        // container stays usable for later loads.
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        if (isOnline) {
            mView.showList()
        } else {
            mView.showNoContent(false)
        }
    }

    override fun getGame(): Game? {
        return game
    }

    /**
     * Loads the game's candidates, padding the list with empty entries up to MAX_CANDIDARES.
     */
    override fun loadCandidateList(populate: String?, index: Int?, offset: Int?, sort: String?, forceRefresh: Boolean) {
        // Forced refreshes skip the loader, and their completion clears the swipe spinner instead,
        // as the callbacks below mirror.
        if(!forceRefresh){
            mView.setLoader(true)
        }
        mSubscriptions.add(candidateManager.list(game?._id, referencedBy, populate, "createdAt")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<Candidate>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<Candidate>, total: Int, timeServer: Long) {
                        if(forceRefresh){
                            mView.setRefreshing(false)
                        }else {
                            mView.setLoader(false)
                        }

                        // For example, 4 results get 2 blank Candidate entries for 6 rows, and 6
                        // or more are left as they are; total stays the server count.
                        if (data.size < MAX_CANDIDARES){
                            val missing = MAX_CANDIDARES - data.size
                            for(i in 0 until missing){
                                data.add(Candidate())
                            }
                        }

                        mView.setList(data, total)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        if(!forceRefresh){
                            mView.setLoader(false)
                        }else {
                            mView.setRefreshing(false)
                        }
                        // A no-internet error shows the offline banner instead of an error
                        // message.
                        if(error!=AppError.ERROR_NO_INTERNET){
                            mView.showError(error)
                        }else{
                            mView.showNoContent(false)
                        }
                    }
                }))
        )

    }

    override fun isFromGame(): Boolean {
        return game!=null
    }
}
