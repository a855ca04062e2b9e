/*
 * Shows a dialog that lists users fetched page by page from the user manager, lets the user tick
 * one or many of them, and passes the ticked list to a listener when Save is pressed. newInstance
 * stores the options as arguments, and onCreate reads them back. onViewCreated then wires up the
 * list, pull-to-refresh and a debounced search box, and starts a first, unfiltered load. Every
 * load goes through searchUsers, which disposes any request still running, remembers the query for
 * refresh and paging, and either replaces or appends the adapter's rows. Ticks arrive through
 * onUserSelected and are kept in selectedUsers, which is handed to the adapter on every load so
 * reloaded rows keep their checked state.
 */
package pt.talvenor.bravon.kit.ui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jakewharton.rxbinding2.widget.RxSearchView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.TimeUnit
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.chat.ChatGroupMemberCreateAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import pt.talvenor.bravon.kit.ui.views.Injection

class DialogUserListSelectionFragment : DialogFragment(), View.OnClickListener, OnListTypeAdapterListener<User>,
    ChatGroupMemberCreateAdapter.OnUserSelectionListener, SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * Used as the fragment manager tag when showInstance shows the dialog.
         */
        val TAG: String = DialogUserListSelectionFragment::class.java.name

        /**
         * Argument keys that parseBundle reads from both the creation arguments and any saved
         * state.
         */
        private const val SELECTED_USERS = "DialogUserListSelectionFragment.SELECTED_USERS"
        private const val IS_CANCELABLE = "DialogUserListSelectionFragment.IS_CANCELABLE"
        private const val IS_MULTIPLE_CHOICE = "DialogUserListSelectionFragment.IS_MULTIPLE_CHOICE"

        /**
         * A query of at least this length is sent as a search; an empty box falls back to the
         * unfiltered list.
         */
        private const val MIN_LENGTH_SEARCH = 1L

        /**
         * Builds the dialog through newInstance and shows it at once, returning the instance so
         * the caller can keep a handle to it.
         */
        fun showInstance(
            fragmentManager: FragmentManager,
            selectedUsers: ArrayList<User>?,
            isCancelable: Boolean,
            onDialogPopupSelectionListener: OnDialogPopupSelectionListener?,
            isMultipleChoice: Boolean = true
        ): DialogUserListSelectionFragment {
            val dialog = newInstance(
                selectedUsers = selectedUsers,
                isCancelable = isCancelable,
                onDialogPopupSelectionListener = onDialogPopupSelectionListener,
                isMultipleChoice = isMultipleChoice
            )
            dialog.show(fragmentManager, TAG)
            return dialog
        }

        /**
         * The preselected users and both flags go into the argument bundle, while the listener is
         * stored in a field rather than the bundle.
         */
        fun newInstance(
            selectedUsers: ArrayList<User>?,
            isCancelable: Boolean,
            onDialogPopupSelectionListener: OnDialogPopupSelectionListener?,
            isMultipleChoice: Boolean = true
        ) : DialogUserListSelectionFragment {

            val args = Bundle()
            // A null list is still stored under the key, so parseBundle sets selectedUsers to
            // null; onUserSelected and the save path both handle that.
            args.putParcelableArrayList(SELECTED_USERS, selectedUsers)
            args.putBoolean(IS_CANCELABLE, isCancelable)
            args.putBoolean(IS_MULTIPLE_CHOICE, isMultipleChoice)
            val fragment = DialogUserListSelectionFragment()
            fragment.setOnDialogPopupSelectionListener(onDialogPopupSelectionListener)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Receives the selection when Save is pressed; it gets an empty list when the selection is
     * null.
     */
    interface OnDialogPopupSelectionListener {
        fun onSaveUserList(users: ArrayList<User>)
    }

    private var mOnDialogPopupSelectionListener: OnDialogPopupSelectionListener? = null
    lateinit var searchBar: SearchView
    lateinit var usersListRefresh: SwipeRefreshLayout
    lateinit var usersListSelection: RecyclerView

    private lateinit var mAdapter: ChatGroupMemberCreateAdapter

    /**
     * Current selection, kept across reloads. It can be null after the arguments carried a null
     * list, and it is replaced by a fresh list in single-choice mode.
     */
    private var selectedUsers: ArrayList<User>? = ArrayList()
    private var isMultipleChoice = true

    private lateinit var authTokenManager: AuthTokenManager
    private lateinit var mSchedulerProvider: BaseSchedulerProvider
    private lateinit var mUserManager: UserManager
    private val mSubscriptions = CompositeDisposable()
    /**
     * Observer of the request in flight, kept so the next searchUsers call or onDestroyView can
     * dispose it.
     */
    private var lastRequestSearchObserver: DisposableAPIObserver<ArrayList<User>>? = null

    /**
     * Query of the latest load, reused by pull-to-refresh and paging so both stay on the same
     * filter.
     */
    private var lastSearchQuery: String? = null
    /**
     * Total reported by the last response; -1 means no response yet, which onScrollEnd treats as
     * "more rows may exist".
     */
    private var totalUsers = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read first and saved state second, so a key present in saved state
        // overrides the creation value.
        parseBundle(arguments) //bundle received
        parseBundle(savedInstanceState)
        mSchedulerProvider = Injection.provideSchedulerProvider()
        authTokenManager = Injection.provideAuthTokenManager(context)
        mUserManager = Injection.provideUserManager(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_user_list_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.setCanceledOnTouchOutside(false)
        // isCancelable was already set from the arguments in onCreate.
        dialog?.setCancelable(isCancelable)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.background_dialog_alert)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        searchBar = view.findViewById(R.id.search)
        usersListRefresh = view.findViewById(R.id.usersListRefresh)
        usersListSelection = view.findViewById(R.id.usersListSelection)

        view.findViewById<View>(R.id.closeDialog).setOnClickListener(this)
        view.findViewById<View>(R.id.saveButton).setOnClickListener(this)

        // Starts empty; the first searchUsers response fills it, and this fragment receives both
        // the list events and the selection events.
        mAdapter = ChatGroupMemberCreateAdapter(
            context,
            ArrayList(),
            isMultipleChoice,
            this, //listener
            this //selection listener
        )

        usersListSelection.setHasFixedSize(true)
        val layout = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        usersListSelection.layoutManager = layout
        usersListSelection.adapter = mAdapter
        usersListRefresh.setOnRefreshListener(this)
        usersListRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3)

        subscribeFormValidation(searchBar)

        // Index is the row to start from, and offset stays 50 on every call, so this asks for rows
        // 0 to 49 with no filter.
        searchUsers(query = null, index= 0, offset = 50, forceRefresh = true) //empty search
    }

    private fun parseBundle(bundle: Bundle?) {
        if (bundle == null) return

        // Each key is checked first, so a missing key keeps the field's current value instead of
        // being reset to a default.
        if (bundle.containsKey(SELECTED_USERS)) {
            selectedUsers = bundle.getParcelableArrayList(SELECTED_USERS)
        }

        if (bundle.containsKey(IS_CANCELABLE)) {
            isCancelable = bundle.getBoolean(IS_CANCELABLE)
        }

        if (bundle.containsKey(IS_MULTIPLE_CHOICE)) {
            isMultipleChoice = bundle.getBoolean(IS_MULTIPLE_CHOICE)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.closeDialog -> {
                dialog?.dismiss()
            }

            R.id.saveButton -> {
                dialog?.dismiss()
                // A null selection is reported as an empty list, so the listener never receives
                // null.
                mOnDialogPopupSelectionListener?.onSaveUserList(selectedUsers ?: ArrayList())
            }
        }
    }

    @SuppressLint("CheckResult")
    fun subscribeFormValidation(searchView: SearchView) {
        // skip(1) drops the text the binding emits on subscription, since the first load is
        // started explicitly. debounce waits for an 800 ms pause in typing, and
        // distinctUntilChanged drops a settled value equal to the last one, e.g. "ab" edited to
        // "abc" and back to "ab" within the pause.
        val searchFieldSearchObservable: Observable<CharSequence> = RxSearchView.queryTextChanges(searchView)
            .skip(1L)
            .debounce(800, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()

        this.mSubscriptions.add(
            searchFieldSearchObservable.observeOn(mSchedulerProvider.ui())
                .map { it.toString() } //Convert CharSequence to String
                .subscribeWith(object : DisposableObserver<String>() {
                    override fun onNext(query: String) {
                        // The length is taken before trimming: "  ab " searches "ab", while "   "
                        // becomes "" and then reaches the list call as a null search.
                        if (query.length >= MIN_LENGTH_SEARCH) {
                            searchUsers(query.trim(), 0, 50, true)
                        } else {
                            //empty search
                            searchUsers(null, 0, 50, true)
                        }
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        )
    }

    /**
     * If the token manager returns no token, no request starts and the spinner stays as it was,
     * but lastSearchQuery is still updated.
     */
    private fun searchUsers(query: String?, index: Int, offset: Int, forceRefresh: Boolean) {
        Log.e("TEST", "searchUsers.query(): ${query}")
        lastSearchQuery = query
        this.authTokenManager.getToken()?.let { token ->
            // Cancel the previous request if it is still running
            if (lastRequestSearchObserver != null && !lastRequestSearchObserver!!.isDisposed) {
                lastRequestSearchObserver?.dispose()
            }

            // The spinner doubles as the "load in progress" flag that onScrollEnd checks.
            setRefreshing(true)

            lastRequestSearchObserver = mUserManager.list(
                tenant = token.tenant ?: "",
                organization = token.organization ?: "",
                search = if (query.isNullOrEmpty()) null else query,
                index = index,
                offset = offset,
                sort = "username")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<ArrayList<User>>(object : APIResultCallback<ArrayList<User>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<User>, total: Int, timeServer: Long) {
                        Log.e("TEST", "searchUsers.onResponse(${total}): ${data.size}")

                        setRefreshing(false)
                        totalUsers = total

                        // With 120 matches, a refresh receives 50 rows and replaces the list;
                        // scrolling asks from index 50 and appends, then from 100 and appends the
                        // last 20. When the total is zero or less, update is used even for a
                        // paging call.
                        if (total > 0) {
                            if (forceRefresh) {
                                mAdapter.update(items = data, checkedUsers = selectedUsers)
                            } else {
                                mAdapter.addItems(items = data, checkedUsers = selectedUsers)
                            }
                        } else {
                            mAdapter.update(items = data, checkedUsers = selectedUsers)
                        }
                    }

                    // Only the spinner is reset; the rows already shown and totalUsers are left
                    // unchanged.
                    override fun onError(responseCode: Int, error: AppError) {
                        setRefreshing(false)
                        Log.e("TEST", "subscribeSearchObserver.onNext.error(${responseCode}): ${error}")
                    }
                }))
        }
    }

    /**
     * Users are matched by _id rather than by object identity, so preselected users from the
     * arguments are recognised when the adapter reports their rows.
     */
    override fun onUserSelected(view: View, position: Int, user: User, isSelected: Boolean) {
        // Find the user's position in the current selection
        var idx = -1
        selectedUsers?.let { l ->
            for (i in l.indices) {
                if (l[i]._id == user._id) {
                    idx = i
                    break
                }
            }
        }

        if (isSelected) {
            // In single-choice mode, a new tick discards the old list, so ticking B while A is
            // selected leaves only B.
            if (!isMultipleChoice || selectedUsers == null) {
                selectedUsers = ArrayList()
            }

            // In multiple-choice mode, this keeps a user already in the list from being added a
            // second time.
            if (idx == -1) {
                selectedUsers?.add(user)
            }
        } else {
            // In single-choice mode, unticking any row clears the whole selection.
            if (!isMultipleChoice) {
                selectedUsers = ArrayList()
            } else if (idx >= 0) {
                selectedUsers?.removeAt(idx)
            }
        }

        Log.e("TEST", "onUserSelected(${isSelected}) | selectedUsers: ${selectedUsers?.size ?: 0}")
    }

    override fun onDestroyView() {
        // clear disposes the search subscription but keeps the container usable, so a recreated
        // view can add a new one in onViewCreated.
        mSubscriptions.clear()
        // This stops a pending response from reaching the spinner or adapter after the view is
        // gone.
        lastRequestSearchObserver?.dispose()
        super.onDestroyView()
    }

    private fun setRefreshing(enabled: Boolean) {
        this.usersListRefresh.isRefreshing = enabled
    }

    /**
     * Reloads from row 0 with the last query, replacing the current rows.
     */
    override fun onRefresh() {
        searchUsers(query = lastSearchQuery, index = 0, offset = 50, forceRefresh = true)
    }

    override fun onScrollEnd(view: View, position: Int, last: User) {
        // Loads the next page only when no load is showing the spinner and either fewer rows than
        // the reported total are shown or no total is known yet; with 120 of 120 rows shown,
        // nothing is requested.
        if (!usersListRefresh.isRefreshing && (mAdapter.getItemCount() < totalUsers || totalUsers == -1)) {
            searchUsers(query = lastSearchQuery, index = mAdapter.getItemCount(), offset = 50, forceRefresh = false)
        }
    }

    override fun onScroll(view: View, position: Int) {
    }

    override fun onItemClick(view: View, position: Int, item: User) {}
    override fun onItemLongClick(view: View, position: Int, item: User) {}


    private fun setOnDialogPopupSelectionListener(listener: OnDialogPopupSelectionListener?) {
        this.mOnDialogPopupSelectionListener = listener
    }
}
