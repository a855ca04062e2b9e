/*
 * Shows the tips list in a RecyclerView inside a SwipeRefreshLayout, acting as the view side of
 * the tips contract. initList creates the adapter and asks the presenter for the first page while
 * it is empty. Results come back through addToList, which appends, or setList, which replaces;
 * both reveal the list container, while showNoContent hides it. A pull to refresh reloads with
 * forceRefresh true, so the new page replaces what is shown.
 */
package pt.talvenor.bravon.kit.ui.views.wallet.tips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import pt.talvenor.bravon.core.kit.domain.entity.Tip
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.wallet.tips.TipsListAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class TipsListFragment: BaseFragment<TipsListContract.Presenter>(), TipsListContract.View, SwipeRefreshLayout.OnRefreshListener, OnListTypeAdapterListener<Tip> {

    companion object {
        fun newInstance(): TipsListFragment {
            val bundle = Bundle()
            val fragment = TipsListFragment()
            fragment.arguments = bundle
            return fragment
        }
        val TAG: String = TipsListFragment::class.java.name
    }

    /**
     * Total item count reported by the last addToList or setList call.
     */
    var totalCoupons: Int = 0
    /**
     * The lateinit views below are assigned in onViewCreated, and any contract call that reaches
     * them before then throws UninitializedPropertyAccessException.
     */
    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView
    lateinit var tipsListRefresh: SwipeRefreshLayout
    lateinit var tipsList: RecyclerView
    /**
     * Created in initList, which must run before showList, addToList or setList because those
     * methods read it.
     */
    lateinit var mAdapter: TipsListAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tips_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        tipsListRefresh = view.findViewById(R.id.tipsListRefresh)
        tipsList = view.findViewById(R.id.tipsList)
        tipsListRefresh.setOnRefreshListener(this)
        tipsListRefresh.setColorSchemeResources(
                R.color.refresh_progress_1,
                R.color.refresh_progress_2,
                R.color.refresh_progress_3
        )
        // Starts in the list state; only showNoContent switches to the empty panel.
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        super.onViewCreated(view, savedInstanceState)
    }

    override fun showNoContent(isOnline: Boolean) {
        noContent.visibility = View.VISIBLE
        contentList.visibility = View.GONE
        // The offline notice is visible only when isOnline is false. The presenter passes false
        // for a no-internet error, and true when the service check fails or the server total is
        // zero.
        noInternetConnection.visibility = if(isOnline) View.GONE else View.VISIBLE
    }

    override fun initList(list: ArrayList<Tip>) {
        mAdapter = TipsListAdapter(context, list, this)
        tipsList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        tipsList.adapter = mAdapter
        // Requests the first page, with index 0 and 30, only when the adapter reports no items.
        if(mAdapter.getItemCount() == 0){
            presenter?.loadList(0,  30, false)
        }
    }

    override fun showList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        // Coming back online reloads only if nothing is shown yet, so a list that already has
        // items is kept as is.
        if(mAdapter.getItemCount() == 0){
            presenter?.loadList(0,  30, false)
        }
    }

    override fun addToList(list: ArrayList<Tip>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        totalCoupons = total
        mAdapter.addItems(list)
    }

    override fun setList(list: ArrayList<Tip>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        totalCoupons = total
        mAdapter.update(list)
    }

    override fun setRefreshing(enabled: Boolean) {
        tipsListRefresh.isRefreshing = enabled
    }


    override fun onRefresh() {
        // With forceRefresh true, the presenter answers with setList, which replaces the items,
        // rather than addToList.
        presenter?.loadList(0,  30, true)
    }
    override fun onItemClick(view: View, position: Int, item: Tip) {

    }

    override fun onItemLongClick(view: View, position: Int, item: Tip) {

    }

    override fun onScroll(view: View, position: Int) {
    }

    override fun onScrollEnd(view: View, position: Int, last: Tip) {
    }
}
