/*
 * Shows a user's game results in a paged, pull-to-refresh list and passes list requests to its
 * presenter. Views are bound in onViewCreated, and initList builds the adapter and asks for the
 * first page. The presenter answers through addToList, setList or showNoContent. Scrolling to the
 * end asks for the next page, starting at the current item count, and requestedOffset stops the
 * same page from being asked for twice until a reply, an error or a pause clears it.
 */
package pt.talvenor.bravon.kit.ui.views.performance.results

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserGameResults
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.UserResultsAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.performance.results.UserDetailResultsContract.Presenter
import pt.talvenor.bravon.kit.ui.views.performance.results.UserDetailResultsContract.View

class UserDetailResultsFragment: BaseFragment<Presenter>(), View,
OnListTypeAdapterListener<UserGameResults>, OnRefreshListener {
    /**
     * Created only in initList, while showList, addToList, setList and onScrollEnd read it, so any
     * of them running before initList throws for an uninitialised lateinit property.
     */
    private lateinit var mAdapter: UserResultsAdapter
    lateinit var noContent: android.view.View
    lateinit var contentList: android.view.View
    lateinit var noInternetConnection: AppTextView
    lateinit var userResultsRefresh: SwipeRefreshLayout
    lateinit var userResultsList: RecyclerView
    /**
     * Total row count reported by the last page that arrived. It stays -1 until a page arrives,
     * and onScrollEnd reads that as unknown and keeps loading.
     */
    private var totalRatings = -1
    /** Row offset of the last page requested from onScrollEnd, or -1 when none is pending. */
    private var requestedOffset = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        return inflater.inflate(
            R.layout.fragment_user_detail_results, container,
            false
        )
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        userResultsRefresh = view.findViewById(R.id.userResultsRefresh)
        userResultsList = view.findViewById(R.id.userResultsList)
        userResultsRefresh.setOnRefreshListener(this)
        userResultsRefresh.setColorSchemeResources(
            R.color.refresh_progress_1,
            R.color.refresh_progress_2,
            R.color.refresh_progress_3
        )
        // Starts with the list shown, so the empty state only appears once the presenter reports
        // no results or no connection.
        noContent.visibility = android.view.View.GONE
        contentList.visibility = android.view.View.VISIBLE
        super.onViewCreated(view, savedInstanceState)
    }

    override fun showNoContent(isOnline: Boolean) {
        noContent.visibility = android.view.View.VISIBLE
        contentList.visibility = android.view.View.GONE
        requestedOffset = -1
        // The no-internet label is shown or hidden from a fresh Utils.isOnline(context) check.
        noInternetConnection.visibility = if (Utils.isOnline(context)) android.view.View.GONE else android.view.View.VISIBLE
    }

    override fun initList(userId: String) {
        // The adapter starts empty and gets this fragment as its listener, so item clicks and the
        // scroll callbacks below come from it.
        mAdapter = UserResultsAdapter(context, ArrayList(), userId, this)
        userResultsList.setHasFixedSize(true)
        userResultsList.setLayoutManager(
            LinearLayoutManager(
                activity,
                RecyclerView.VERTICAL,
                false
            )
        )
        userResultsList.setAdapter(mAdapter)
        // First page, from row 0 and not forced, so the presenter shows the refresh indicator and
        // appends the reply to the empty adapter.
        presenter?.loadList(0, 30, false)
    }

    override fun showList() {
        noContent.visibility = android.view.View.GONE
        contentList.visibility = android.view.View.VISIBLE
        // Reloads only when nothing has been loaded yet, so regaining a connection does not add
        // the shown rows a second time.
        if (mAdapter.itemCount == 0) {
            presenter?.loadList(0, 30, false)
        }
    }

    override fun addToList(ratingsList: ArrayList<UserGameResults>, total: Int) {
        noContent.visibility = android.view.View.GONE
        contentList.visibility = android.view.View.VISIBLE
        totalRatings = total
        // Appends after the existing rows, so the adapter's item count becomes the index for the
        // next page.
        mAdapter.addItems(ratingsList)
        requestedOffset = -1
    }

    override fun setList(ratingsList: ArrayList<UserGameResults>, total: Int) {
        noContent.visibility = android.view.View.GONE
        contentList.visibility = android.view.View.VISIBLE
        totalRatings = total
        mAdapter.update(ratingsList)
        requestedOffset = -1
    }

    override fun showError(error: AppError) {
        // A page that failed may be asked for again.
        requestedOffset = -1
        super.showError(error)
    }

    override fun onPause() {
        super.onPause()
        // unsubscribe drops the page in flight, so it is asked for again after resume.
        requestedOffset = -1
    }

    override fun setRefreshing(enabled: Boolean) {
        userResultsRefresh.isRefreshing = enabled
    }

    override fun onItemClick(view: android.view.View, position: Int, item: UserGameResults) {}
    override fun onItemLongClick(view: android.view.View, position: Int, item: UserGameResults) {}

    override fun onRefresh() {
        // Forced reload from row 0; the presenter answers with setList, which replaces the rows
        // rather than appending.
        presenter?.loadList(0, 30, true)
    }

    override fun onScroll(view: android.view.View, position: Int) {}

    override fun onScrollEnd(view: android.view.View, position: Int, last: UserGameResults) {
        // A total of -1 means no page has been loaded yet
        if ((mAdapter.itemCount < totalRatings || totalRatings == -1) && mAdapter.itemCount != requestedOffset) {
            requestedOffset = mAdapter.itemCount
            presenter?.loadList(mAdapter.itemCount, 21, false)
        }
    }

    companion object {
        val TAG: String = UserDetailResultsFragment::class.java.name
        val USER = "UserDetailResultsFragment.USER"

        /**
         * Passes the user through the fragment arguments under the USER key, which survive
         * re-creation of the fragment.
         */
        fun newInstance(user: User): UserDetailResultsFragment {
            val bundle = Bundle()
            val fragment =
                UserDetailResultsFragment()
            bundle.putParcelable(USER, user)
            fragment.arguments = bundle
            return fragment
        }
    }
}
