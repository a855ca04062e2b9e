/*
 * Supplies the trophy detail view with data it already holds: the type, name, icon and trophy list
 * passed in at construction. Nothing is fetched. loadInfo reports the list size as the total and
 * loadList hands over the list itself.
 */
package pt.talvenor.bravon.kit.ui.views.trophy

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class TrophyDetailPresenter(
    mView: TrophyDetailContract.View,
    private val type: String,
    private val name: String?,
    private val icon: String?,
    private val trophies: ArrayList<Trophy>,
    schedulerProvider: BaseSchedulerProvider
) : TrophyDetailContract.Presenter {

    /**
     * A null view or scheduler provider fails here at construction.
     */
    private val mView: TrophyDetailContract.View = Preconditions.checkNotNull(mView)
    private val mSchedulerProvider: BaseSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * Attaching in init lets the activity build the presenter without keeping a reference to it.
     */
    init {
        this.mView.setPresenter(this)
    }

    override fun loadInfo() {
        mView.showHeaderInfo(type, name, icon, trophies.size)
    }

    override fun loadList() {
        mView.initList(trophies)
    }

    override fun subscribe() {}

    /**
     * The composite is never added to, so clearing it has no effect at present.
     */
    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun onViewInit() {}

    override fun onConnectivityChange(isOnline: Boolean) {}

}
