/*
 * Drives the lesson list of one module: it fetches the module's lessons through
 * LessonModuleManager, or marks a lesson's status and then reloads, and reports loading, data,
 * empty and error states to the view. Each request runs on the computation scheduler and calls
 * back on the UI scheduler, so view calls happen on the UI thread. Every subscription goes into
 * one CompositeDisposable, which unsubscribe clears. The forceRefresh flag picks the indicator:
 * the refreshing indicator when true, the general loader when false.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_list

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Lesson
import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.core.kit.domain.manager.lessonModule.LessonModuleManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class LessonListPresenter(mView: LessonListContract.View,
                          private val course: Course,
                          override val module: LessonModule,
                          override val trophyModule: LessonModule?,
                          private val lessonModuleManager: LessonModuleManager,
                          schedulerProvider: BaseSchedulerProvider): LessonListContract.Presenter {

    private val mView: LessonListContract.View = Preconditions.checkNotNull(mView)
    private val mSchedulerProvider: BaseSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * Registering with the view here means that constructing the presenter is enough to attach it,
     * so callers need not keep the instance.
     */
    init {
        this.mView.setPresenter(this)

    }

    override fun onViewInit() {
        mView.initList(ArrayList(), 0)
    }

    override fun subscribe() {
    }

    override fun unsubscribe() {
        // clear disposes pending requests so their callbacks no longer reach the view, and the
        // container stays usable for later loads.
        mSubscriptions.clear()
    }

    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {
        if (!forceRefresh)
            mView.setLoader(true)

        val moduleId = module._id
        mSubscriptions.add(lessonModuleManager
            .listLessons(null, moduleId, -1, -1)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object: APIResultCallback<ArrayList<Lesson>> {
                override fun onResponse(responseCode: Int, data: ArrayList<Lesson>, total: Int, timeServer: Long) {

                    // A positive total replaces the list on refresh and appends otherwise; for
                    // example, loadList(0, 30, false) with total 12 hides the loader and calls
                    // addToList(data, 12). A total of 0 or less shows the empty state as online.
                    if (total > 0) {
                        if (forceRefresh){
                            mView.setRefreshing(false)
                            mView.setList(data, total)
                        }
                        else {
                            mView.setLoader(false)
                            mView.addToList(data, total)
                        }
                    } else {
                        mView.setLoader(false)
                        if (forceRefresh)
                            mView.setRefreshing(false)
                        mView.showNoContent(true)
                    }
                }

                override fun onError(responseCode: Int, error: AppError) {
                    if (!forceRefresh)
                        mView.setLoader(false)
                    else
                        mView.setRefreshing(false)

                    // With no connectivity, the view shows the offline empty state instead of an
                    // error message.
                    if (error != AppError.ERROR_NO_INTERNET)
                        mView.showError(error)
                    else
                        mView.showNoContent(false)
                }
            })))
    }

    override fun setStatus(id: String) {

        mView.setLoader(true)
        mSubscriptions.add(lessonModuleManager
            .setStatus(id, null)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object: APIResultCallback<Lesson> {
                override fun onResponse(responseCode: Int, data: Lesson, total: Int, timeServer: Long) {

                    mView.setLoader(false)
                    // congrats is nullable, so only an explicit true shows the congratulations
                    // view.
                    if (data.congrats == true) {
                        mView.showCongratsView()
                    }
                    // Reloads as a refresh, so the list is replaced through setList rather than
                    // appended, and the loader hidden above is not shown again.
                    loadList(0, 30, true)
                }

                override fun onError(responseCode: Int, error: AppError) {
                    mView.setLoader(false)
                    if (error != AppError.ERROR_NO_INTERNET)
                        mView.showError(error)
                    else
                        mView.showNoContent(false)
                }
            })))
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        if (isOnline)
            mView.showList()
        else
            mView.showNoContent(false)
    }
}
