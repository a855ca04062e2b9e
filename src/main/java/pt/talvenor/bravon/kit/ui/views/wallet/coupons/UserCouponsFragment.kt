/*
 * Shows a user's coupons in a vertical RecyclerView inside a pull-to-refresh layout, with a
 * separate panel for empty or offline states. The presenter drives it through callbacks. initList
 * builds the adapter and requests the first page. addToList appends to the adapter and setList
 * replaces its contents. showNoContent and showList choose which panel is visible. A swipe asks
 * for a forced reload from index 0, which ends in setList.
 */
package pt.talvenor.bravon.kit.ui.views.wallet.coupons

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pt.talvenor.bravon.core.kit.domain.entity.Coupon
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.wallet.coupons.CouponsListAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

/**
 * Display a list of coupons for a given user
 */
class UserCouponsFragment : BaseFragment<UserCouponsContract.Presenter>(), UserCouponsContract.View,
    SwipeRefreshLayout.OnRefreshListener, OnListTypeAdapterListener<Coupon> {


    /**
     * These are set in onViewCreated, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView
    lateinit var userCouponsRefresh: SwipeRefreshLayout
    lateinit var userCouponsList: RecyclerView

    /**
     * Created by initList, so showList, addToList and setList need initList to have run first.
     */
    lateinit var mAdapter: CouponsListAdapter
    /**
     * Holds the latest total the presenter reported with a page, stored on both append and
     * replace.
     */
    var totalCoupons :Int = 0


    companion object {

        val TAG: String = UserCouponsFragment::class.java.name

        fun newInstance(): UserCouponsFragment {
            val args = Bundle()
            val fragment = UserCouponsFragment()
            fragment.arguments = args
            return fragment
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_coupons, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        this.noContent = view.findViewById(R.id.noContent)
        this.contentList = view.findViewById(R.id.contentList)
        this.noInternetConnection = view.findViewById(R.id.noInternetConnection)
        this.userCouponsRefresh = view.findViewById(R.id.userCouponsRefresh)
        this.userCouponsList = view.findViewById(R.id.userCouponsList)

        userCouponsRefresh.setOnRefreshListener(this)
        userCouponsRefresh.setColorSchemeResources(
            R.color.refresh_progress_1,
            R.color.refresh_progress_2,
            R.color.refresh_progress_3
        )
        // Starts with the list panel showing, so the refresh spinner is visible during the first
        // load.
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        super.onViewCreated(view, savedInstanceState)
    }

    override fun showNoContent(isOnline: Boolean) {
        this.noContent.visibility = View.VISIBLE
        this.contentList.visibility = View.GONE

        // The no-connection message appears only when offline: showNoContent(false) reveals it,
        // while showNoContent(true) hides it and leaves a plain empty panel.
        this.noInternetConnection.visibility = if (isOnline) View.GONE else View.VISIBLE
    }


    override fun initList(userId: String) {
        mAdapter = CouponsListAdapter(this.context, ArrayList(), this)

        userCouponsList.layoutManager = LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false)
        userCouponsList.adapter = mAdapter

        // The first request starts at index 0 without forcing, so the presenter shows the swipe
        // spinner and appends the result to the empty adapter.
        presenter?.loadList(0, 30, false)
    }

    override fun showList() {
        this.noContent.visibility = View.GONE
        this.contentList.visibility = View.VISIBLE
        // An empty adapter when the connection returns means nothing has loaded yet, so the first
        // page is requested again; a filled list is kept as it is.
        if (mAdapter.itemCount == 0) {
            presenter?.loadList(0, 30, false)
        }
    }
    override fun addToList(list: ArrayList<Coupon>, total: Int) {

        this.noContent.visibility = View.GONE
        this.contentList.visibility = View.VISIBLE

        this.totalCoupons = total
        mAdapter.addItems(list)
    }

    override fun setList(list: ArrayList<Coupon>, total: Int) {

        this.noContent.visibility = View.GONE
        this.contentList.visibility = View.VISIBLE

        this.totalCoupons = total
        this.mAdapter.update(list)
    }

    override fun setRefreshing(enabled: Boolean) {
        this.userCouponsRefresh.isRefreshing = enabled
    }

    override fun onRefresh() {
        // With forceRefresh true the presenter calls setList, replacing the list rather than
        // appending a second copy of page one.
        presenter?.loadList(0, 30, true)
    }

    override fun onItemClick(view: View, position: Int, item: Coupon) {}

    override fun onItemLongClick(view: View, position: Int, item: Coupon) {}



    override fun onScroll(view: View, position: Int) {}

    /**
     * Reaching the end of the list requests nothing here; loads come only from initList, showList
     * and onRefresh.
     */
    override fun onScrollEnd(view: View, position: Int, last: Coupon) {}




}
