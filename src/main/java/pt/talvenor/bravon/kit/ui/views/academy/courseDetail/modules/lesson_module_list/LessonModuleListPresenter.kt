/*
 * Loads a course's lesson modules for the signed-in user and passes them to a view, keeping the
 * last loaded list for later reads. The constructor registers the presenter with the view.
 * onViewInit makes sure a cached current user exists, fetching one if needed, before the view is
 * told to set up its list. loadList then requests modules by course id and that user's id. Both
 * requests run on the computation scheduler, report back on the UI scheduler, and are held in one
 * CompositeDisposable that unsubscribe clears. The lock flag comes from the constructor and can
 * only be switched off.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_module_list

import com.google.common.base.Preconditions

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.lessonModule.LessonModuleManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import io.reactivex.disposables.CompositeDisposable

class LessonModuleListPresenter(
    mView: LessonModuleListContract.View,
    private val course: Course,
    private val game: Game?,
    private val isOnCourseDetail: Boolean,
    private var isCourseLocked: Boolean,
    private val lessonModuleManager: LessonModuleManager,
    private val userManager: UserManager,
    schedulerProvider: BaseSchedulerProvider
) : LessonModuleListContract.Presenter {

    private val mView: LessonModuleListContract.View = Preconditions.checkNotNull(mView)
    private val mSchedulerProvider: BaseSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    /**
     * Holds both the user and module requests so unsubscribe can drop pending callbacks; clear()
     * leaves it usable, so later loads still register.
     */
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * Replaced only by a load whose total is positive; it stays empty until then and is left as it
     * was after an empty or failed load.
     */
    private var moduleList = ArrayList<LessonModule>()


    init {
        this.mView.setPresenter(this)
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }

    /**
     * loadList sends the cached user's id, so without a cached user initList waits until getUserMe
     * succeeds; with one cached, the view is set up at once.
     */
    override fun onViewInit() {
        if (UiCacheMemory.USER_ME == null) {
            getUserMe()

        } else {
            mView.initList(ArrayList(), 0)
        }
    }

    override fun isOnCourseDetail(): Boolean {
        return isOnCourseDetail
    }

    override fun isCourseLocked(): Boolean {
        return isCourseLocked
    }

    // Marks the last module, skipping a trailing certificate entry
    private fun checkModuleList(modules: ArrayList<LessonModule>): ArrayList<LessonModule> {
        // Example: for three modules ending in a certificate, index 1 is flagged; for a single
        // module, index 0 is flagged even if it is a certificate. It expects at least one entry,
        // and loadList calls it only when the reported total is positive.
        if(modules.size > 1 && modules[modules.size - 1].type == LessonModule.TYPE.CERTIFICATE.key) {
            modules[modules.size - 2].lastModule = true

        } else {
            modules[modules.size - 1].lastModule = true
        }
        return modules
    }

    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {
        // forceRefresh means the refresh indicator is already showing, so the full loader is shown
        // only otherwise; every callback branch hides whichever one was shown.
        if(!forceRefresh) mView.setLoader(true)

        // index and offset are not used; the whole list for the course is requested with the
        // cached user id, or null when no user is cached.
        mSubscriptions.add(
            lessonModuleManager.list(null, course._id, null, UiCacheMemory.USER_ME?._id)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<ArrayList<LessonModule>>(object : APIResultCallback<ArrayList<LessonModule>> {

                override fun onResponse(responseCode: Int, data: ArrayList<LessonModule>, total: Int, timeServer: Long) {
                    if (total > 0) {
                        if (forceRefresh) mView.setRefreshing(false) else mView.setLoader(false)

                        // Both calls flag and return the same data list in place, so the view and
                        // moduleList share one list with the flag set.
                        mView.setList(checkModuleList(data), total)
                        moduleList = checkModuleList(data)

                    } else {
                        if (forceRefresh) mView.setRefreshing(false) else mView.setLoader(false)
                        mView.showNoContent(true)
                    }
                }

                override fun onError(responseCode: Int, error: AppError) {
                    if (!forceRefresh) mView.setLoader(false) else mView.setRefreshing(false)
                    // A no-internet error shows the offline empty state through
                    // showNoContent(false), while any other error goes to showError.
                    if (!error.equals(AppError.ERROR_NO_INTERNET)) {
                        mView.showError(error)

                    } else {
                        mView.showNoContent(false)
                    }
                }
            }))
        )
    }

    /**
     * Not part of the contract interface, so callers need this concrete type to unlock.
     */
    fun unLockCourse() {
        isCourseLocked = false
    }

    override fun getUserMe() {
        mSubscriptions.add(userManager.userMe()
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver<User>(object : APIResultCallback<User> {

                override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                    // Caches the user globally so that later loadList calls can send its id, then
                    // lets the view set up its list.
                    UiCacheMemory.USER_ME = data
                    mView.initList(ArrayList(), 0)
                }

                // On failure initList is never called; the loader is hidden and the error shown.
                override fun onError(responseCode: Int, error: AppError) {
                    mView.setLoader(false)
                    mView.showError(error)
                }
            }))
        )
    }

    /**
     * Returns the live list reference, which is empty before the first successful load.
     */
    override fun getModules(): ArrayList<LessonModule> {
        return moduleList
    }
    override fun getCourse() = course

    override fun getGame() = game
}
