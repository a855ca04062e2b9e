/*
 * Shows a paged, pull-to-refresh list of ratings and switches between the list and a no-content
 * panel. initList builds an empty adapter and asks for the first 30 items. Reaching the list end
 * asks for 21 more, starting at the current item count. A swipe asks for the first 30 again with
 * forceRefresh, so the result replaces the list. Results arrive through addToList or setList,
 * which record the server total that stops paging, and pendingIndex stops one scroll-end page from
 * being requested twice.
 */
package pt.talvenor.bravon.kit.ui.views.performance.ratings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import pt.talvenor.bravon.core.kit.domain.entity.Rating
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.UserRatingsAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class UserDetailRatingsFragment : BaseFragment<UserDetailRatingsContract.Presenter>(),
    UserDetailRatingsContract.View,
    OnListTypeAdapterListener<Rating>,
    SwipeRefreshLayout.OnRefreshListener {

    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView
    lateinit var userRatingsRefresh: SwipeRefreshLayout
    lateinit var userRatingsList: RecyclerView
    private lateinit var mAdapter: UserRatingsAdapter

    /**
     * -1 means no total is known yet. onScrollEnd keeps paging while it stays -1.
     */
    private var totalRatings = -1

    /**
     * Start index of the page requested from onScrollEnd that has not arrived yet, or -1.
     */
    private var pendingIndex = -1
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        return inflater.inflate(R.layout.fragment_user_detail_ratings, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        // Layout
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        userRatingsRefresh = view.findViewById(R.id.userRatingsRefresh)
        userRatingsList = view.findViewById(R.id.userRatingsList)

        //init views
        userRatingsRefresh.setOnRefreshListener(this)
        userRatingsRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3)

        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        super.onViewCreated(view, savedInstanceState)
    }

    override fun showNoContent(isOnline: Boolean) {
        pendingIndex = -1
        noContent.visibility = View.VISIBLE
        contentList.visibility = View.GONE
        noInternetConnection.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE
    }

    override fun initList(userId: String) {
        // mAdapter is lateinit and set only here. showList, addToList, setList and onScrollEnd all
        // read it, so initList must run before any of them.
        mAdapter = UserRatingsAdapter(context, ArrayList<Rating>(), this)
        userRatingsList.setHasFixedSize(true)
        userRatingsList.layoutManager = LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false)
        userRatingsList.adapter = mAdapter
        // The first page is not forced, so the presenter appends it to the empty adapter through
        // addToList.
        presenter?.loadList(0, 30, false)
    }

    override fun showList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        // Reloads only when nothing has been loaded, for example after coming back online from an
        // empty start.
        if (mAdapter.itemCount == 0) {
            presenter?.loadList(0, 30, false)
        }
    }

    override fun addToList(ratingsList: ArrayList<Rating>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        totalRatings = total
        // Appends to the items already shown. setList replaces them through update.
        mAdapter.addItems(ratingsList)
        pendingIndex = -1
    }

    override fun setList(ratingsList: ArrayList<Rating>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        totalRatings = total
        mAdapter.update(ratingsList)
        pendingIndex = -1
    }

    override fun showError(error: AppError) {
        // A page that failed may be asked for again.
        pendingIndex = -1
        super.showError(error)
    }

    override fun onPause() {
        super.onPause()
        // unsubscribe drops the page in flight, so it is asked for again after resume.
        pendingIndex = -1
    }

    override fun setRefreshing(enabled: Boolean) {
        userRatingsRefresh.isRefreshing = enabled
    }

    override fun onItemClick(view: android.view.View, position: Int, item: Rating) {
    }

    override fun onItemLongClick(view: android.view.View, position: Int, item: Rating) {
    }

    override fun onScroll(view: android.view.View, position: Int) {
    }

    override fun onScrollEnd(view: android.view.View, position: Int, last: Rating) {
        // Example: with 30 items shown, totalRatings 45 and pendingIndex -1, it asks for 21 from
        // index 30 and sets pendingIndex to 30. A second scroll-end before that page arrives sees
        // 30 equal to pendingIndex and asks nothing. Once 45 of 45 items are shown, paging stops.
        if (mAdapter.itemCount != pendingIndex && ((mAdapter.itemCount < totalRatings) || totalRatings == -1)) {
            pendingIndex = mAdapter.itemCount
            presenter?.loadList(mAdapter.itemCount, 21, false)
        }
    }

    override fun onRefresh() {
        // forceRefresh makes the presenter call setList, so the refreshed first page replaces the
        // list rather than being appended.
        presenter?.loadList(0, 30, true)
    }

    companion object {
        /**
         * The activity uses this tag to find the fragment again after recreation.
         */
        val TAG: String = UserDetailRatingsFragment::class.java.name

        const val USER = "UserDetailRatingsFragment.USER"
        const val TARGET = "UserDetailRatingsFragment.TARGET"

        /**
         * Both users go into the fragment arguments, which Android keeps across recreation.
         */
        fun newInstance(user: User, target: User?): UserDetailRatingsFragment {
            val bundle = Bundle()
            val fragment = UserDetailRatingsFragment()
            bundle.putParcelable(USER, user)
            bundle.putParcelable(TARGET, target)
            fragment.arguments = bundle
            return fragment
        }
    }
}
