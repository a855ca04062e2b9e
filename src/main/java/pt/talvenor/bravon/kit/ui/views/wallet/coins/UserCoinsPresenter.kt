/*
 * Drives the wallet coins screen: it registers itself with the view on construction, asks the view
 * to build its list on init, and turns view requests into manager calls whose results return on
 * the UI scheduler. Every request's disposable goes into one CompositeDisposable that unsubscribe
 * clears, so pending results stop reaching the view. loadList picks the indicator and whether rows
 * are appended or replaced from its index and forceRefresh arguments.
 */
package pt.talvenor.bravon.kit.ui.views.wallet.coins

import com.google.common.base.Preconditions
import io.reactivex.disposables.CompositeDisposable
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.core.kit.domain.entity.Voucher
import pt.talvenor.bravon.core.kit.domain.entity.WalletGameCoins
import pt.talvenor.bravon.core.kit.domain.manager.vouchers.VoucherManager
import pt.talvenor.bravon.core.kit.domain.manager.walletGameCoins.WalletGameCoinsManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class UserCoinsPresenter(mView: UserCoinsContract.View, private val voucherManager: VoucherManager, private val walletGameCoinsManager: WalletGameCoinsManager, schedulerProvider: BaseSchedulerProvider) : UserCoinsContract.Presenter {

    private val mView: UserCoinsContract.View = Preconditions.checkNotNull(mView)
    private val mSchedulerProvider: BaseSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    /**
     * Holds all pending requests; clear() disposes them but leaves the container usable for later
     * ones.
     */
    private val mSubscriptions = CompositeDisposable()

    init {
        // Until this runs the view has no presenter to call.
        this.mView.setPresenter(this)
    }

    override fun subscribe() {

    }

    override fun onViewInit() {
        mView.initList("")
    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        if(isOnline){
            // Online: showList reloads only if the list is empty. Offline: the empty panel with
            // the no-internet label.
            mView.showList()
        }else{
            mView.showNoContent(false)
        }
    }

    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {
        // Only an explicit false from the wallet status check skips the request and shows the
        // empty panel without the no-internet label.
        if (UiCacheMemory.checkStatusService(OrganizationServiceStatus.SERVICES.WALLET) == false) {
            mView.showNoContent(true)
        }else{
            // Example: loadList(30, 21, false) from scrolling uses the bottom loader, while
            // loadList(0, 30, false) and any forceRefresh call use the swipe spinner; the
            // callbacks repeat this test to turn off the same indicator.
            if(index != 0 && !forceRefresh) mView.setLoader(true) else mView.setRefreshing(true)
            // Fetches on the computation scheduler and delivers on the UI scheduler, where the
            // view may be touched.
            mSubscriptions.add(walletGameCoinsManager.getList(index, offset).subscribeOn(mSchedulerProvider.computation()).observeOn(mSchedulerProvider.ui())
                    .subscribeWith(DisposableAPIObserver(
                            object: APIResultCallback<ArrayList<WalletGameCoins>> {
                                override fun onResponse(responseCode: Int, data: ArrayList<WalletGameCoins>, total: Int, timeServer: Long) {
                                    if(index!= 0 && !forceRefresh) mView.setLoader(false) else mView.setRefreshing(false)
                                    // A total of 0 or less shows the empty panel; otherwise a
                                    // refresh replaces the list and any other load appends to it.
                                    if(total > 0){
                                        if(forceRefresh){
                                            mView.setList(data, total)
                                        }else{
                                            mView.addToList(data, total)
                                        }
                                    } else {
                                        mView.showNoContent(true)
                                    }
                                }

                                override fun onError(responseCode: Int, error: AppError) {
                                    if(index != 0 && !forceRefresh) mView.setLoader(false) else mView.setRefreshing(false)
                                    // A lost connection shows the empty panel with the no-internet
                                    // label rather than an error message.
                                    if(!error.equals(AppError.ERROR_NO_INTERNET)){
                                        mView.showError(error)
                                    }else{
                                        mView.showNoContent(false)
                                    }
                                }
                            }
                    ))
            )
        }
    }

    override fun convertToVoucher(gameId: String) {
        mView.setLoader(true)
        mSubscriptions.add(voucherManager.convert(gameId).subscribeOn(mSchedulerProvider.computation()).observeOn(mSchedulerProvider.ui()).subscribeWith(
                DisposableAPIObserver(
                        object: APIResultCallback<Voucher> {
                            // The returned voucher is unused; success only triggers the view's
                            // confirmation and list reload.
                            override fun onResponse(responseCode: Int, data: Voucher, total: Int, timeServer: Long) {
                                mView.setLoader(false)
                                mView.onConversionSuccess()
                            }

                            override fun onError(responseCode: Int, error: AppError) {
                                mView.setLoader(false)
                                mView.showError(error)
                            }
                        })
        ))
    }
}
