/*
 * Shows a pull-to-refresh list of archived wallets and swaps between a list panel and an empty
 * panel, whose offline text appears only when the cause is lost connectivity. The presenter drives
 * it: initList builds the adapter and asks for the first block with index 0 and offset 30. Results
 * come back through addToList, which appends, or setList, which replaces. A swipe calls onRefresh,
 * which asks for the same first block with forceRefresh set. All views are bound in onViewCreated,
 * so every view method assumes that has already run.
 */
package pt.talvenor.bravon.kit.ui.views.wallet.archive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.WalletArchived
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.wallet.WalletArchivedAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class WalletArchivedListFragment : BaseFragment<WalletArchivedListContract.Presenter>(),
    WalletArchivedListContract.View,
    SwipeRefreshLayout.OnRefreshListener,
    OnListTypeAdapterListener<WalletArchived> {

    // declare views
    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView
    lateinit var walletArchivedRefresh: SwipeRefreshLayout
    lateinit var walletArchivedList: RecyclerView
    /**
     * Assigned only in initList, so showList, addToList and setList throw if they are called
     * before initList has run.
     */
    lateinit var mAdapter: WalletArchivedAdapter
    /**
     * Holds the total from the last addToList or setList call; each call replaces it rather than
     * adding to it.
     */
    var total: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wallet_archived_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // init views
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        walletArchivedRefresh = view.findViewById(R.id.walletArchivedRefresh)
        walletArchivedList = view.findViewById(R.id.walletArchivedList)

        // handle pull to refresh listener
        walletArchivedRefresh.setOnRefreshListener(this)
        walletArchivedRefresh.setColorSchemeResources(
            R.color.refresh_progress_1,
            R.color.refresh_progress_2,
            R.color.refresh_progress_3
        )

        // show list content
        noContent.visibility = View.GONE
        // The list panel shows first; the empty panel appears only once a response or error leads
        // the presenter to call showNoContent.
        contentList.visibility = View.VISIBLE

        super.onViewCreated(view, savedInstanceState)
    }

    override fun showNoContent(isOnline: Boolean) {
        noContent.visibility = View.VISIBLE
        contentList.visibility = View.GONE
        // When isOnline is true the list is just empty, so the offline text is hidden; when
        // offline it is shown.
        noInternetConnection.visibility = if (isOnline) View.GONE else View.VISIBLE
    }

    override fun initList() {
        // init adapter
        mAdapter = WalletArchivedAdapter(
            this@WalletArchivedListFragment.context,
            ArrayList<WalletArchived>(), this
        )
        // handle recycler types views
        walletArchivedList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // set adapter on recycler view
        walletArchivedList.adapter = mAdapter
        // Copied into a local so that the null check and the call use the same value.
        val presenter: WalletArchivedListContract.Presenter? = presenter
        if (presenter != null) {
            presenter.loadList(0, 30, false)
        }
    }

    override fun showList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        // Reloads only when the adapter has no rows, for example after coming back online from a
        // failed first load; a list that already has rows is left as it is.
        if (mAdapter.itemCount == 0) {
            val presenter: WalletArchivedListContract.Presenter? = presenter
            presenter?.loadList(0, 30, false)
        }
    }

    /**
     * Appends after the current rows; the presenter uses it for every non-forced load, including
     * the first one from initList.
     */
    override fun addToList(list: ArrayList<WalletArchived>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        this.total = total
        mAdapter.addItems(list)
    }

    /**
     * Replaces all rows; a forced refresh uses it, so pulling down discards any blocks added
     * earlier.
     */
    override fun setList(list: ArrayList<WalletArchived>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        this.total = total
        mAdapter.update(list)
    }

    override fun setRefreshing(enabled: Boolean) {
        walletArchivedRefresh.setRefreshing(enabled)
    }

    /**
     * With forceRefresh true the presenter answers through setList, and it uses the swipe spinner
     * rather than the loader.
     */
    override fun onRefresh() {
        val presenter: WalletArchivedListContract.Presenter? = presenter
        presenter?.loadList(0, 30, true)
    }

    override fun onItemClick(view: View, position: Int, item: WalletArchived) {
        // nothing to DO
    }

    override fun onItemLongClick(view: View, position: Int, item: WalletArchived) {
        // nothing to DO
    }

    override fun onScroll(view: View, position: Int) {
        // nothing to DO
    }

    override fun onScrollEnd(view: View, position: Int, last: WalletArchived) {
        // nothing to DO
    }

    companion object {
        val TAG = WalletArchivedListFragment::class.java.name
        /**
         * Takes no parameters and returns a fragment with an empty arguments bundle.
         */
        fun newInstance(): WalletArchivedListFragment {
            val arguments = Bundle()
            val fragment = WalletArchivedListFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

}
