/*
 * Holds the finished module and hands it to the view. Constructing the presenter registers it on
 * the view, and onViewInit passes the module to showContent. Nothing is added to mSubscriptions
 * here, so unsubscribe clears an empty container.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.congrats

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.LessonModule

class CongratsPresenter(
        private val mView: CongratsContract.View,
        private val module: LessonModule?) : CongratsContract.Presenter {

    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    init {
        mView.setPresenter(this)
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {}

    override fun onViewInit() {
        mView.showContent(module)
    }
}
