/*
 * Fetches vouchers and drives the wallet voucher view. onViewInit fills the list and registers a
 * local broadcast receiver so incoming socket vouchers rebuild it, and onViewDestroyed undoes that
 * registration. Every loadList checks the wallet service, fetches on the computation scheduler and
 * reports on the UI scheduler, tracked in a CompositeDisposable.
 */
package pt.talvenor.bravon.kit.ui.views.wallet.vouchers

import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.common.base.Preconditions
import io.reactivex.disposables.CompositeDisposable
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.core.kit.domain.entity.Voucher
import pt.talvenor.bravon.core.kit.domain.manager.vouchers.VoucherManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.domain.service.sockets.voucher.OnSocketVoucherListerner
import pt.talvenor.bravon.core.kit.domain.service.sockets.voucher.SocketVoucherBroadcast
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class UserVouchersPresenter(mView: UserVouchersContract.View,
                            private val voucherManager: VoucherManager,
                            schedulerProvider: BaseSchedulerProvider)
    : UserVouchersContract.Presenter, OnSocketVoucherListerner {

    private val mView: UserVouchersContract.View
    private val mSchedulerProvider: BaseSchedulerProvider
    /**
     * Holds in-flight loads; unsubscribe clears it, disposing pending requests while still
     * accepting new ones.
     */
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * Assigned only in onViewInit; onViewDestroyed reads it, so calling that first throws.
     */
    private lateinit var mSocketVoucherBroadcast: SocketVoucherBroadcast

    init {
        this.mView = Preconditions.checkNotNull(mView)
        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

        this.mView.setPresenter(this)

    }

    override fun subscribe() {
    }

    /**
     * initList runs before the receiver is registered, so the first page load is already
     * requested; a blank user id is passed.
     */
    override fun onViewInit() {

        mView.initList("")

        mSocketVoucherBroadcast = SocketVoucherBroadcast()

        val localBroadcastManager = LocalBroadcastManager.getInstance(mView.getContext())
        localBroadcastManager.registerReceiver(mSocketVoucherBroadcast,
                IntentFilter("SocketVoucherBroadcast.BROADCAST"))

        mSocketVoucherBroadcast.addOnSocketVoucherListener(this)

    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    /**
     * Back online shows the list, which reloads only if it is empty; offline shows the empty state
     * with the offline message.
     */
    override fun onConnectivityChange(isOnline: Boolean) {

        if (isOnline)
            mView.showList()
        else
            mView.showNoContent(false)

    }

    override fun loadList(index: Int?, offset: Int?, sort: String?, forceRefresh: Boolean) {

        // When the wallet service is not available the empty state appears without the offline
        // message and nothing is fetched.
        if (!UiCacheMemory.checkStatusService(OrganizationServiceStatus.SERVICES.WALLET)) {
            mView.showNoContent(true)
            return
        }

        // Index 0 or a forced load uses the swipe spinner, any other index the loader, e.g.
        // loadList(30, 30, null, false).
        if (index == 0 || forceRefresh) {
            mView.setRefreshing(true)
        } else {
            mView.setLoader(true)
        }

        mSubscriptions.add(voucherManager.getList(index, offset, sort)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<ArrayList<Voucher>>(object : APIResultCallback<ArrayList<Voucher>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<Voucher>, total: Int, timeServer: Long) {

                        if (index == 0 || forceRefresh) {
                            mView.setRefreshing(false)
                        } else {
                            mView.setLoader(false)
                        }

                        // A total of 0 shows the empty state; otherwise a forced refresh replaces
                        // the list and any other load appends, even for index 0.
                        if (total > 0) {
                            if (forceRefresh)
                                mView.setList(data, total)
                            else
                                mView.addToList(data, total)
                        } else
                            mView.showNoContent(true)
                    }

                    override fun onError(responseCode: Int, error: AppError) {

                        if (index == 0 || forceRefresh) {
                            mView.setRefreshing(false)
                        } else {
                            mView.setLoader(false)
                        }

                        when {
                            // A missing connection shows the offline empty state instead of an
                            // error.
                            error != AppError.ERROR_NO_INTERNET -> mView.showError(error)
                            else -> mView.showNoContent(false)
                        }

                    }
                })))

    }

    override fun onReceiveVoucher(voucher: Voucher) {
        // Any received voucher rebuilds the list from scratch, discarding loaded items and
        // fetching the first 30 again.
        mView.initList("")
    }

    override fun onViewDestroyed() {

        // Reverses onViewInit: the listener is removed before the receiver is unregistered.
        mSocketVoucherBroadcast.removeOnSocketVoucherListener(this)

        val localBroadcastManager = LocalBroadcastManager.getInstance(mView.getContext())
        localBroadcastManager.unregisterReceiver(mSocketVoucherBroadcast)

    }

}
