/*
 * Presents the comment list of one game event and relays user actions on it to the comment
 * manager. Each list, create and remove request runs on the computation scheduler, reports back on
 * the UI scheduler through a DisposableAPIObserver, and is added to mSubscriptions so unsubscribe
 * can cancel it. The connectivity callback and the comment text stream share isOnline and
 * lastCommentText, and either one can recompute the send button from both. The constructor
 * registers the presenter with the view, so the view already holds it when onViewInit runs.
 */
package pt.talvenor.bravon.kit.ui.views.comments

import com.google.common.base.Preconditions
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import pt.talvenor.bravon.core.kit.domain.entity.Comment
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.comment.CommentManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.core.kit.helpers.Preferences
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class CommentsListPresenter constructor(mView: CommentsListContract.View,
                                        private val gameEvent: GameEvent,
                                        private val commentManager: CommentManager,
                                        private val authTokenManager: AuthTokenManager,
                                        private val preferences: Preferences,
                                        schedulerProvider: BaseSchedulerProvider) : CommentsListContract.Presenter {

    private val mView: CommentsListContract.View
    private val mSchedulerProvider: BaseSchedulerProvider

    /**
     * Collects every subscription this presenter starts; clear disposes them but keeps the
     * container usable, so later loads still work after an unsubscribe.
     */
    private val mSubscriptions: CompositeDisposable
    /**
     * Starts true so text typed before the first connectivity callback can already enable sending.
     */
    private var isOnline: Boolean = true
    /**
     * Keeps the latest debounced text so a connectivity change can re-derive the send button
     * without reading the field.
     */
    private var lastCommentText: String = ""

    init {
        this.mView = Preconditions.checkNotNull(mView)
        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        mSubscriptions = CompositeDisposable()
        this.mView.setPresenter(this)
    }

    override fun onViewInit() {
        mView.initList(gameEvent)
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        this.isOnline = isOnline

        // Offline always disables sending. Once back online, the button is re-enabled only if the
        // comment field holds text.
        mView.setSendButtonStatus(isOnline && lastCommentText.isNotEmpty())
        if (isOnline) {
            mView.showList()
        } else {
            mView.showNoContent(false)
        }
    }

    override fun subscribeFormValidation(commentText: EditTextForm) {
        // Debounce emits only after the text has been still for 300 ms, so typing "hello" quickly
        // yields one emission; debounce delivers on RxJava's computation scheduler, hence the hop
        // to the main thread before the view is touched.
        val commentTextChangeEvents: Observable<String> = RxTextView.textChanges(commentText)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    it.toString()
                }

        val d = object : DisposableObserver<String>() {
            override fun onComplete() {
            }

            override fun onError(e: Throwable) {
            }

            override fun onNext(s: String) {
                lastCommentText = s
                mView.setSendButtonStatus(s.isNotEmpty() && isOnline)
            }
        }
        commentTextChangeEvents.subscribe(d)
        // Registering the observer lets unsubscribe stop form validation together with the network
        // calls.
        mSubscriptions.add(d)
    }

    /**
     * forceRefresh picks between two UI paths: a refresh replaces the list and stops the refresh
     * indicator, while paging appends and stops the loader.
     */
    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {
        // A forced refresh already shows its own refresh indicator, so the loader is raised only
        // for paging.
        if (!forceRefresh) mView.setLoader(true)
        mSubscriptions.add(
                commentManager.list(gameEvent._id!!, index, offset, "-date")
                        .subscribeOn(mSchedulerProvider.computation())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<Comment>> {
                            override fun onResponse(responseCode: Int, data: ArrayList<Comment>, total: Int, timeServer: Long) {
                                // Emptiness is judged by the server total, not the page size;
                                // total 0 stops whichever indicator was started and shows the
                                // empty state.
                                if (total > 0) {
                                    if (forceRefresh) {
                                        mView.setList(data, total)
                                        mView.setRefreshing(false)
                                    } else {
                                        mView.addToList(data, total)
                                        mView.setLoader(false)
                                    }
                                } else {
                                    if (forceRefresh) mView.setRefreshing(false) else mView.setLoader(false)
                                    mView.showNoContent(true)
                                }
                            }

                            override fun onError(responseCode: Int, error: AppError) {
                                if (!forceRefresh) mView.setLoader(false) else mView.setRefreshing(false)
                                // A lost connection shows the offline empty state instead of an
                                // error message; every other error goes to showError.
                                if (error != AppError.ERROR_NO_INTERNET) {
                                    mView.showError(error)
                                } else {
                                    mView.showNoContent(false)
                                }
                            }
                        }))
        )
    }

    override fun isCommentOwner(comment: Comment): Boolean {
        // A missing owner id never matches the token user
        return authTokenManager.getToken()?.user == (comment.owner?._id ?: false)
    }

    /**
     * An empty message does nothing: no loader and no request.
     */
    override fun addComment(message: String) {
        if (message.isNotEmpty()) {
            mView.setLoader(true)
            val comment = Comment()
            comment.message = message
            comment.event = gameEvent._id

            mSubscriptions.add(
                    commentManager.create(comment)
                            .subscribeOn(mSchedulerProvider.computation())
                            .observeOn(mSchedulerProvider.ui())
                            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Comment> {
                                override fun onResponse(responseCode: Int, data: Comment, total: Int, timeServer: Long) {
                                    // Each successful write records the offset between server and
                                    // device time, derived from the response's server timestamp.
                                    preferences.setDiffTime(Utils.getDiffTime(timeServer))
                                    mView.setLoader(false)
                                    mView.addCommentSuccess(data)
                                }

                                override fun onError(responseCode: Int, error: AppError) {
                                    mView.setLoader(false)
                                    if (error != AppError.ERROR_NO_INTERNET) {
                                        mView.showError(error)
                                    } else {
                                        mView.showNoContent(false)
                                    }
                                }
                            }))
            )
        }
    }

    /**
     * A null id is ignored without showing the loader.
     */
    override fun deleteComment(commentId: String?) {
        if (commentId != null) {
            mView.setLoader(true)
            mSubscriptions.add(
                    commentManager.remove(commentId)
                            .subscribeOn(mSchedulerProvider.computation())
                            .observeOn(mSchedulerProvider.ui())
                            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Comment> {
                                override fun onResponse(responseCode: Int, data: Comment, total: Int, timeServer: Long) {
                                    preferences.setDiffTime(Utils.getDiffTime(timeServer))
                                    mView.setLoader(false)
                                    mView.removeCommentSuccess(data)
                                }

                                override fun onError(responseCode: Int, error: AppError) {
                                    mView.setLoader(false)
                                    if (error != AppError.ERROR_NO_INTERNET) {
                                        mView.showError(error)
                                    } else {
                                        mView.showNoContent(false)
                                    }
                                }
                            }))
            )
        }
    }
}
