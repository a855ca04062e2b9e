/*
 * Shows the user's game coins in a paged, pull-to-refresh list and forwards user actions to the
 * presenter. initList builds the adapter and requests the first page, results arrive through
 * addToList or setList, and the total they record is what onScrollEnd compares with the adapter
 * size before fetching more. A long press on a completed game requests a voucher conversion, and
 * success rebuilds the list.
 */
package pt.talvenor.bravon.kit.ui.views.wallet.coins

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pt.talvenor.bravon.core.kit.domain.entity.WalletGameCoins
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.wallet.coins.WalletGameCoinsAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class UserCoinsFragment : BaseFragment<UserCoinsContract.Presenter>(), UserCoinsContract.View, OnListTypeAdapterListener<WalletGameCoins>, SwipeRefreshLayout.OnRefreshListener{

    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView

    lateinit var userCoinsRefresh: SwipeRefreshLayout
    lateinit var userCoinsList: RecyclerView
    /**
     * Created only in initList; showList, addToList, setList and onScrollEnd read it, so initList
     * must run before any of them.
     */
    lateinit var mAdapter: WalletGameCoinsAdapter

    /**
     * Total from the last successful load; it stays 0 until then, so reaching the end fetches
     * nothing before the first page arrives.
     */
    var total: Int = 0

    companion object {
        val TAG: String = UserCoinsFragment::class.java.name
        fun newInstance(): UserCoinsFragment {
            val bundle = Bundle()
            val fragment = UserCoinsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_coins, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        userCoinsRefresh = view.findViewById(R.id.userCoinsRefresh)
        userCoinsList = view.findViewById(R.id.userCoinsList)

        userCoinsRefresh.setOnRefreshListener(this)
        userCoinsRefresh.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2, R.color.refresh_progress_3)

        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        super.onViewCreated(view, savedInstanceState)
    }

    override fun showNoContent(isOnline: Boolean) {
        noContent.visibility = View.VISIBLE
        contentList.visibility = View.GONE
        // The no-internet label appears only when offline; with isOnline true the empty panel
        // shows without it.
        noInternetConnection.visibility = if(isOnline) View.GONE else View.VISIBLE
    }

    override fun initList(userId: String) {
        mAdapter = WalletGameCoinsAdapter(context, ArrayList(), this)
        userCoinsList.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        userCoinsList.adapter = mAdapter
        // Index 0 with forceRefresh false makes the presenter show the swipe spinner and append
        // the result to this new empty adapter.
        presenter?.loadList(0, 30, false)
    }

    override fun showList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        // Reloads only when nothing is shown yet, such as after coming back online from an empty
        // state; existing rows are kept.
        if (mAdapter.itemCount == 0) {
            presenter?.loadList(0, 30, false)
        }
    }

    override fun addToList(list: ArrayList<WalletGameCoins>, total:Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        this.total = total
        mAdapter.addItems(list)
    }

    override fun setList(list: ArrayList<WalletGameCoins>, total:Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        this.total = total
        mAdapter.update(list)
    }

    override fun onItemClick(v: View, position: Int, obj: WalletGameCoins) {

    }

    override fun onItemLongClick(v: View, position: Int, obj: WalletGameCoins) {
        // A null isCompleted counts as not completed and shows the warning instead of converting.
        if(obj.isCompleted == true){
            presenter?.convertToVoucher(obj.game?._id ?: "")
        }else{
            showWarning(AppError.ERROR_COIN_GAME_NOT_COMPLETE)
        }
    }

    override fun onScroll(recyclerView: View, state: Int) {

    }

    override fun onScrollEnd(recyclerView: View, state: Int, last: WalletGameCoins) {
        // Example: with 30 rows shown and total 45 this calls loadList(30, 21, false), which the
        // presenter appends under its bottom loader; at 45 rows nothing loads. A total of -1 keeps
        // loading regardless of the count.
        if (mAdapter.itemCount < total || total == -1) {
            presenter?.loadList(mAdapter.itemCount, 21, false)
        }
    }

    override fun setRefreshing(enabled: Boolean) {
        userCoinsRefresh.isRefreshing = enabled
    }

    override fun onRefresh() {
        // forceRefresh true makes the presenter replace the adapter contents through setList
        // instead of appending.
        presenter?.loadList(0, 30, true)
    }

    override fun onConversionSuccess() {
        PopupSnackBar.snackBarSuccessful(this?.view, getString(R.string.success_convert_voucher))
        // Builds a new empty adapter and refetches from position 0 rather than patching the
        // existing rows.
        initList("")
    }
}
