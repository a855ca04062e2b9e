/*
 * Shows vouchers in a vertical pull-to-refresh list that can swap to an empty state with an
 * optional offline message. The presenter feeds it: initList builds the adapter and asks for the
 * first 30 items, addToList appends, setList replaces after a forced reload, and setRefreshing
 * drives the spinner.
 */
package pt.talvenor.bravon.kit.ui.views.wallet.vouchers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pt.talvenor.bravon.core.kit.domain.entity.Voucher
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.wallet.vouchers.VoucherListAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class UserVouchersFragment : BaseFragment<UserVouchersContract.Presenter>(), UserVouchersContract.View,
        SwipeRefreshLayout.OnRefreshListener, OnListTypeAdapterListener<Voucher> {

    companion object {
        val TAG: String = UserVouchersFragment::class.java.name

        /**
         * Arguments are an empty Bundle, so the screen takes no parameters.
         */
        fun newInstance(): UserVouchersFragment {
            val bundle = Bundle()
            val fragment = UserVouchersFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView

    lateinit var userVoucherRefresh: SwipeRefreshLayout
    lateinit var userVoucherList : RecyclerView
    lateinit var mAdapter : VoucherListAdapter
    /**
     * Holds the total the presenter passes with each page, overwritten on every addToList or
     * setList.
     */
    var totalCoupons: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_vouchers, container, false)
    }

    /**
     * Binds all views and starts with the list visible; super is called last, so anything the base
     * class triggers from here finds the lateinit fields already set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)

        noInternetConnection = view.findViewById(R.id.noInternetConnection)

        userVoucherRefresh = view.findViewById(R.id.userVoucherRefresh)
        userVoucherList = view.findViewById(R.id.userVoucherList)

        userVoucherRefresh.setOnRefreshListener(this)
        userVoucherRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3)

        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        super.onViewCreated(view, savedInstanceState)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After the base teardown, lets the presenter unregister its voucher broadcast receiver.
        getPresenter()?.onViewDestroyed()
    }

    override fun showNoContent(isOnline: Boolean) {

        noContent.visibility = View.VISIBLE
        // The list is hidden; the offline message shows only when isOnline is false.
        contentList.visibility = View.GONE

        noInternetConnection.visibility = if (isOnline)
            View.GONE
        else
            View.VISIBLE

    }

    /**
     * userId is not used here. A new adapter replaces any previous one, so calling this again, as
     * the presenter does when a voucher arrives, empties the list before loading the first 30
     * items again.
     */
    override fun initList(userId : String) {
        mAdapter = VoucherListAdapter(context, ArrayList(), this)

        userVoucherList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        userVoucherList.adapter = mAdapter

        getPresenter()?.loadList(0, 30, null, false)
    }

    /**
     * Requires initList to have run, since mAdapter is lateinit. Reloads the first page only when
     * the list is empty, so coming back online keeps items already shown.
     */
    override fun showList() {

        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        if (mAdapter.itemCount == 0)
            getPresenter()?.loadList(0, 30, null, false)
    }

    /**
     * Appends to what the adapter already holds; used for non-forced loads, including the first
     * page.
     */
    override fun addToList(list: ArrayList<Voucher>, total: Int) {

        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        totalCoupons = total
        mAdapter.addItems(list)
    }

    /**
     * Replaces the adapter contents; the presenter calls this only after a forced refresh.
     */
    override fun setList(list: ArrayList<Voucher>, total: Int) {

        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        totalCoupons = total
        mAdapter.update(list)
    }

    override fun setRefreshing(enabled: Boolean) {
        userVoucherRefresh.isRefreshing = enabled
    }

    /**
     * forceRefresh true makes the presenter answer with setList, so the pulled page replaces the
     * current items rather than being appended.
     */
    override fun onRefresh() {
        getPresenter()?.loadList(0, 30, null, true)
    }

    override fun onItemClick(view: View, position: Int, item: Voucher) {
    }

    override fun onItemLongClick(view: View, position: Int, item: Voucher) {
    }

    override fun onScroll(view: View, position: Int) {
    }

    override fun onScrollEnd(view: View, position: Int, last: Voucher) {
    }

}
