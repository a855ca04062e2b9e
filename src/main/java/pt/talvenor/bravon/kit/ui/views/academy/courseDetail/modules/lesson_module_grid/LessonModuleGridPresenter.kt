/*
 * Presenter for a grid of a course's lesson modules. It binds itself to the view when constructed.
 * On loadList it fetches the course's modules for the current user off the UI thread and hands the
 * view either the list, a no-content state or an error. A successful load replaces the list passed
 * to the constructor, and modules exposes whichever list is current. unsubscribe disposes any
 * request still pending.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_module_grid

import com.google.common.base.Preconditions
import io.reactivex.disposables.CompositeDisposable
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.core.kit.domain.manager.lessonModule.LessonModuleManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class LessonModuleGridPresenter( mView: LessonModuleGridContract.View,
                                 private var modulelist: ArrayList<LessonModule>,
                                 course: Course,
                                 game: Game?,
                                 nextTrophyModule: LessonModule?,
                                 private val lessonModuleManager: LessonModuleManager,
                                 schedulerProvider: BaseSchedulerProvider):
        LessonModuleGridContract.Presenter{

    private val mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    /**
     * Holds each in-flight list request so unsubscribe can dispose it; clear, unlike dispose,
     * leaves the container usable for later loadList calls.
     */
    private val mSubscriptions = CompositeDisposable()
    private val mView: LessonModuleGridContract.View

    init {
        this.mView = Preconditions.checkNotNull(mView)
        // Handing the view its presenter here means constructing the presenter is all it takes to
        // wire the pair.
        this.mView.setPresenter(this)
    }

    override fun subscribe() {  }
    /**
     * Shows an empty list with a total of 0 before any request has returned.
     */
    override fun onViewInit() { mView.initList(ArrayList(), 0) }

    override fun unsubscribe() { mSubscriptions.clear() }

    override fun onConnectivityChange(isOnline: Boolean) { }

    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {

        // A forced refresh never turns the loader on, so this method only turns off a loader it
        // turned on itself.
        if(!forceRefresh){
            mView.setLoader(true)
        }

        // The request runs on the computation scheduler and its callbacks on the provider's UI
        // scheduler, so the view calls below happen there.
        mSubscriptions.add(lessonModuleManager
                .list(null, course._id, null, UiCacheMemory.USER_ME?._id)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<LessonModule>>{
                    override fun onResponse(responseCode: Int, data: ArrayList<LessonModule>, total: Int, connectivitySpeed: Long) {
                        // The branch is chosen by the reported total, not by data's size: a total
                        // of 0 shows no-content with isOnline true.
                        if(total > 0){
                            // Replacing modulelist is what makes later reads of modules return
                            // this response.
                            modulelist = data
                            // Unlike onError, this path hides the loader whether or not the
                            // refresh was forced.
                            mView.setLoader(false)
                            mView.initList(data, total)

                        }else{
                            mView.setLoader(false)
                            mView.showNoContent(true)
                        }
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        if(!forceRefresh) mView.setLoader(false)

                        // Being offline shows no-content with isOnline false; every other error
                        // goes to showError.
                        if (error != AppError.ERROR_NO_INTERNET)
                            mView.showError(error)
                        else
                            mView.showNoContent(false)
                    }
                })))
    }

    /**
     * Evaluated on each read, so it always reflects the last successful load.
     */
    override val modules: ArrayList<LessonModule> get() = modulelist

    override val course: Course = course

    override val game: Game? = game

    override val nextTrophyModule: LessonModule? = nextTrophyModule
}
