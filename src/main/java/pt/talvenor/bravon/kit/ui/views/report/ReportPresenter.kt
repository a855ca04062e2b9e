/*
 * Drives the report screen: it hands the comment to the view, enables sending only while the typed
 * text is non-empty, and submits the report through ReportManager. The text-change stream and
 * every create call are held in one CompositeDisposable, so unsubscribe cancels whatever is still
 * pending. The constructor registers itself with the view, so the view must exist before the
 * presenter is built.
 */
package pt.talvenor.bravon.kit.ui.views.report

import com.google.common.base.Preconditions
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableObserver

import java.util.concurrent.TimeUnit

import pt.talvenor.bravon.core.kit.domain.entity.Comment
import pt.talvenor.bravon.core.kit.domain.entity.Report
import pt.talvenor.bravon.core.kit.domain.manager.report.ReportManager
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

public class ReportPresenter(mView: ReportContract.View, private val comment: Comment, private val reportManager: ReportManager, schedulerProvider: BaseSchedulerProvider) : ReportContract.Presenter {

    private val mView: ReportContract.View
    private val mSchedulerProvider: BaseSchedulerProvider
    /* Disposable CompositeDisposable a container that can hold multiple disposable. */
    private val mSubscriptions: CompositeDisposable

    private var isOnline = true

    init {
        this.mView = Preconditions.checkNotNull(mView)

        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

        this.mSubscriptions = CompositeDisposable()

        // This comes last so that mView, the scheduler provider and mSubscriptions are all
        // assigned before the view can call back into the presenter.
        this.mView.setPresenter(this)
    }

    override fun subscribe() {
    }

    override fun onViewInit() {
        mView.initView(comment)
    }

    override fun unsubscribe() {
        // clear disposes every held subscription but leaves the container usable, so later
        // subscribeFormValidation or addReport calls can still add to it.
        this.mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        this.isOnline = isOnline
    }

    override fun subscribeFormValidation(reportText: EditTextForm) {
        // RxTextView emits the current text on subscription, then on each change; debounce waits
        // 300 ms after the last change. Typing "abc" quickly yields one emission, "abc", which
        // enables send, and deleting everything later yields "", which disables it.
        val subscription = RxTextView.textChanges(reportText)
                .debounce(300, TimeUnit.MILLISECONDS) // default Scheduler is Computation
                .observeOn(AndroidSchedulers.mainThread()) // needed to modify the text views on the UI thread
                .map { charSequence -> charSequence.toString() }
                .subscribeWith(object : DisposableObserver<String>() {

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onNext(reportText: String) {
                        mView.setSendButtonStatus(reportText.isNotEmpty())
                    }
                })

        mSubscriptions.add(subscription)
    }

    override fun addReport(message: String) {
        // Empty text returns without showing the loader; whitespace such as " " is not empty, so
        // it is still sent.
        if (message.isNotEmpty()) {
            mView.setLoader(true)
            // The report is linked to the comment only through the comment's _id.
            val report = Report(message, comment._id)
            // The create call runs on the computation scheduler, and its result is observed on the
            // UI scheduler, so the view callbacks below run on the main thread.
            mSubscriptions.add(reportManager.create(report)
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(object : DisposableCompletableObserver() {

                        override fun onComplete() {
                            mView.setLoader(false)
                            mView.addReportSuccess()
                        }

                        // Only the loader is hidden, so the screen stays open with the text intact
                        // for another attempt.
                        override fun onError(e: Throwable) {
                            mView.setLoader(false)
                        }
                    }))
        }
    }
}
