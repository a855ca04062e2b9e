/*
 * Presenter for one game's paged lead list, with an optional filter by country codes and by the
 * current user. setData stores the filter, and loadLeads reads it each time it is called, so
 * setData must run first for the filter to apply. loadLeads sends leadManager.list on the
 * computation scheduler and handles the reply on the UI scheduler, then replaces, appends to or
 * empties the view's list. attachOwner sends the changed lead back to the view. Every request is
 * held in one CompositeDisposable, which unsubscribe clears.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.lead_list

import com.google.common.base.Preconditions
import io.reactivex.disposables.CompositeDisposable
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.Lead
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.lead.LeadManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class LeadListPresenter internal constructor(
    mView: LeadListContract.View,
    private val game: Game,
    private val user: User,
    private val leadManager: LeadManager,
    schedulerProvider: BaseSchedulerProvider
) : LeadListContract.Presenter {
    private val mView: LeadListContract.View
    private val mSchedulerProvider: BaseSchedulerProvider
    private val mSubscriptions: CompositeDisposable
    /**
     * Filter state that loadLeads reads at call time; setData replaces both fields and keeps the
     * caller's list reference.
     */
    private var countries: ArrayList<String> = ArrayList()
    private var isMyLeads: Boolean = false

    init {
        this.mView = Preconditions.checkNotNull(mView)
        mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        mSubscriptions = CompositeDisposable()
        // The view gets its presenter reference while the constructor runs, so the view must
        // already be able to accept it.
        this.mView.setPresenter(this)
    }

    override fun onViewInit() {
        // Starts the view with an empty list and a total of 0, so getTotal stays 0 until the first
        // reply arrives.
        mView.initList(ArrayList(), 0)
    }

    override fun subscribe() {
    }

    override fun unsubscribe() {
        // clear() disposes pending requests so their callbacks no longer reach the view, but the
        // container can still take later requests.
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        if (isOnline) {
            mView.showList()
        } else {
            mView.showNoContent(false)
        }
    }

    override fun loadLeads(index: Int, offset: Int, forceRefresh: Boolean) {
        // A forced refresh does not show the loader; when it finishes it calls
        // setRefreshing(false) instead.
        if (!forceRefresh) {
            mView.setLoader(true)
        }

        // With isMyLeads set, owner and user both get the user's id ("" if that id is null);
        // otherwise both are null. For example, index 0 with offset 20 asks for the first page,
        // sorted by "endDate".
        mSubscriptions.add(
            leadManager.list(
                game = game._id,
                owner = if (isMyLeads) user._id ?: "" else null,
                user = if (isMyLeads) user._id ?: "" else null,
                country = countries,
                index = index,
                offset = offset,
                sort = "endDate"
            )
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(
                    DisposableAPIObserver(object : APIResultCallback<ArrayList<Lead>> {
                        override fun onResponse(
                            responseCode: Int,
                            data: ArrayList<Lead>,
                            total: Int,
                            timeServer: Long
                        ) {
                            // A refresh replaces the whole list with this page and the new total.
                            if (forceRefresh) {
                                mView.setRefreshing(false)
                                mView.setList(data, total)
                            } else {
                                // The empty state shows only when both the server and the view
                                // report no items. If the view already holds 40 items and total is
                                // 0, the append path runs instead.
                                if (total <= 0 && mView.getTotal() <= 0) {
                                    mView.setLoader(false)
                                    mView.showNoContent(true)
                                } else {
                                    mView.setLoader(false)
                                    mView.addToList(data, total)
                                }
                            }
                        }

                        // Clears the indicator this request turned on. A no-internet error shows
                        // the same no-content state as going offline.
                        override fun onError(responseCode: Int, error: AppError) {
                            if (!forceRefresh) {
                                mView.setLoader(false)
                            } else {
                                mView.setRefreshing(false)
                            }

                            if (error != AppError.ERROR_NO_INTERNET) {
                                mView.showError(error)
                            } else {
                                mView.showNoContent(false)
                            }
                        }
                    })
                )
        )
    }

    override fun getCrossellingGame(): Game {
        return game
    }

    override fun setData(countries: ArrayList<String>, isMyLeads: Boolean) {
        this.countries = countries
        this.isMyLeads = isMyLeads
    }

    override fun getGameId(): String {
        // Returns "" when the game has no id.
        return game._id ?: ""
    }

    /**
     * Requires lead._id to be non-null, because the !! throws NullPointerException otherwise.
     */
    override fun attachOwner(lead: Lead) {
        mView.setLoader(true)

        mSubscriptions.add(
            leadManager.attachOwner(lead._id!!)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(
                    DisposableAPIObserver(object : APIResultCallback<Lead> {
                        override fun onResponse(responseCode: Int, data: Lead, total: Int, timeServer: Long) {
                            mView.setLoader(false)
                            mView.setChangeSuccess(data)
                        }

                        // Clears both the loader and the refresh indicator, whichever one is
                        // showing.
                        override fun onError(responseCode: Int, error: AppError) {
                            mView.setLoader(false)
                            mView.setRefreshing(false)

                            if (error != AppError.ERROR_NO_INTERNET) {
                                mView.showError(error)
                            } else {
                                mView.showNoContent(false)
                            }
                        }
                    })
                )
        )
    }
}
