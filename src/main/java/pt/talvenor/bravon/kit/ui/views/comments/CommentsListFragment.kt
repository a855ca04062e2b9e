/*
 * Shows the comments for a game event as a paged, newest-first list with a text box for posting
 * new ones, and acts as the view half of a presenter contract. The fragment asks the presenter for
 * pages and for adds and deletes, and the presenter answers through the View callbacks here. Those
 * callbacks keep three pieces of shared state in step: the adapter, the reported total, and the
 * start index of a page still in flight. initList must build the adapter before any list callback
 * or scroll event touches it.
 */
package pt.talvenor.bravon.kit.ui.views.comments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pt.talvenor.bravon.core.kit.domain.entity.Comment
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.CommentsListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class CommentsListFragment : BaseFragment<CommentsListContract.Presenter>(),
    CommentsListContract.View, OnListTypeAdapterListener<Comment>, CommentsListAdapter.OnClickOptionsListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView

    lateinit var titleNoComments: AppTextView
    lateinit var descriptionNoComments: AppTextView

    lateinit var commentsRefresh: SwipeRefreshLayout
    lateinit var comments: RecyclerView
    lateinit var commentText: EditTextForm
    lateinit var commentButtonSend: ImageView
    /**
     * Total reported with the last page. It stays -1 until one arrives, so `itemCount <
     * totalComments` is false and no further pages are requested before then.
     */
    private var totalComments = -1
    /** Start index of the page requested from onScrollEnd that has not arrived yet, or -1. */
    private var pendingIndex = -1
    private lateinit var mAdapter: CommentsListAdapter

    companion object {
        val TAG: String = CommentsListFragment::class.java.name
        private const val GAME_EVENT = "CommentsListFragment.GAME_EVENT"

        /**
         * The event is stored in the arguments Bundle as a Parcelable under GAME_EVENT, so it
         * survives the fragment being recreated.
         */
        fun newInstance(gameEvent: GameEvent): CommentsListFragment {
            val data = Bundle()
            data.putParcelable(GAME_EVENT, gameEvent)
            val fragment = CommentsListFragment()
            fragment.arguments = data
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_comments_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        titleNoComments = view.findViewById(R.id.titleNoComments)
        descriptionNoComments = view.findViewById(R.id.descriptionNoComments)
        commentsRefresh = view.findViewById(R.id.commentsRefresh)
        comments = view.findViewById(R.id.comments)
        commentText = view.findViewById(R.id.commentText)
        commentButtonSend = view.findViewById(R.id.commentButtonSend)

        commentButtonSend.setOnClickListener(this)
        // Routes the keyboard's editor action through onSendButtonClicked, which reports whether
        // the action was consumed.
        commentText.setOnEditorActionListener { _, actionId, _ -> onSendButtonClicked(actionId) }
        commentsRefresh.setOnRefreshListener(this)
        commentsRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3)

        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        titleNoComments.text = getString(R.string.no_comments_title)
        descriptionNoComments.text = getString(R.string.no_comments_description)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Form validation is subscribed on every resume, and it drives setSendButtonStatus.
        presenter?.subscribeFormValidation(commentText)
    }

    override fun onPause() {
        super.onPause()
        // unsubscribe drops the page in flight, so it is asked for again after resume.
        pendingIndex = -1
    }

    override fun showNoContent(isOnline: Boolean) {
        pendingIndex = -1
        noContent.visibility = View.VISIBLE
        contentList.visibility = View.VISIBLE
        // Visibility follows a live connectivity check at call time.
        noInternetConnection.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE
    }

    override fun initList(gameEvent: GameEvent) {
        // Starts with an empty list, and this fragment serves as both the item listener and the
        // options listener.
        mAdapter = CommentsListAdapter(context, ArrayList(), this, this)
        comments.setHasFixedSize(true)
        comments.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        comments.adapter = mAdapter

        // populate list with comments
        presenter?.loadList(0, 30, false)
    }

    override fun showList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        // if no comments call service
        if (mAdapter.itemCount == 0) {
            // Only loads when the adapter is empty, so showing the list again does not refetch the
            // comments already on screen.
            presenter?.loadList(0, 30, false)
        }
    }

    override fun addToList(comments: ArrayList<Comment>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        totalComments = total
        // Appends a later page, whereas setList replaces the whole contents.
        mAdapter.addItems(comments)
        pendingIndex = -1
    }

    override fun setList(comments: ArrayList<Comment>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        totalComments = total
        mAdapter.update(comments)
        pendingIndex = -1
    }

    override fun showError(error: AppError) {
        // A page that failed may be asked for again.
        pendingIndex = -1
        super.showError(error)
    }

    override fun setRefreshing(enabled: Boolean) {
        commentsRefresh.isRefreshing = enabled
    }

    override fun setSendButtonStatus(enabled: Boolean) {
        commentButtonSend.isEnabled = enabled
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The send button and the keyboard's send action both post the current text unchanged.
            R.id.commentButtonSend -> presenter?.addComment(commentText.text.toString())
        }
    }

    fun onSendButtonClicked(actionId: Int): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_SEND -> {
                // Returning true consumes the send action; any other action returns false so the
                // default editor handling still runs.
                presenter?.addComment(commentText.text.toString())
                return true
            }

            else -> return false
        }
    }

    /**
     * The new comment goes to index 0, keeping newest first, and the list then scrolls to it.
     */
    override fun addCommentSuccess(comment: Comment) {
        // no comments yet
        if (mAdapter.itemCount == 0) {
            noContent.visibility = View.GONE
            contentList.visibility = View.VISIBLE
        }

        // clear text
        commentText.setText("")

        // add comment to the list
        mAdapter.addItem(0, comment)

        // scroll to latest comment
        Handler(Looper.getMainLooper()).postDelayed({
            // The scroll runs 500 ms later, so the fragment may have been detached by then;
            // isAdded keeps it from touching the list in that case.
            if (isAdded) {
                comments.scrollToPosition(0)
            }
        }, 500)
    }

    override fun removeCommentSuccess(comment: Comment) {
        mAdapter.removeItem(comment)
        if (mAdapter.itemCount == 0) {
            // Deleting the last comment switches back to the empty state.
            showNoContent(true)
        }
    }

    override fun onRefresh() {
        // A pull-to-refresh reloads from index 0 with 30 items, passing true where the other loads
        // pass false.
        presenter?.loadList(0, 30, true)
    }

    override fun onItemClick(view: View, position: Int, item: Comment) {}

    override fun onItemLongClick(view: View, position: Int, item: Comment) {}

    override fun onScroll(view: View, position: Int) {}

    /**
     * Example: the first page has 30 of a total of 50. At the end of the list, 30 < 50 and 30 !=
     * -1, so pendingIndex becomes 30 and loadList(30, 21) is sent. Hitting the end again before
     * the page arrives finds itemCount == pendingIndex and sends nothing. Once 20 more are
     * appended, pendingIndex is reset, and 50 < 50 stops paging.
     */
    override fun onScrollEnd(view: View, position: Int, last: Comment) {
        if (mAdapter.itemCount < totalComments && mAdapter.itemCount != pendingIndex) {
            pendingIndex = mAdapter.itemCount
            presenter?.loadList(mAdapter.itemCount, 21, false)
        }
    }

    override fun onClickMoreOptions(comment: Comment, position: Int, view: View?) {
        val menu = PopupMenu(context, view)
        // The owner of a comment gets a delete menu and everyone else gets a report menu. If there
        // is no presenter, the report menu is shown.
        menu.inflate(if (presenter != null && presenter!!.isCommentOwner(comment)) R.menu.popup_menu_delete else R.menu.popup_menu_report)
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // Reporting assumes the host activity is a CommentsListActivity; any other host
                // fails the cast.
                R.id.actionReport -> (activity as CommentsListActivity).openReportView(comment)
                R.id.actionDelete -> presenter!!.deleteComment(comment._id)
            }

            // Returns false after handling the item.
            false
        }
        menu.show()
    }
}
