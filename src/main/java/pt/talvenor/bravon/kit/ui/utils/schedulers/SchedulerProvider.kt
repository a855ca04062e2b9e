package pt.talvenor.bravon.kit.ui.utils.schedulers

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The one shared provider: Rx computation threads for work, the Android main thread for results.
 */
class SchedulerProvider private constructor() : BaseSchedulerProvider {

    override fun computation(): Scheduler = Schedulers.computation()

    override fun ui(): Scheduler = AndroidSchedulers.mainThread()

    companion object {
        private var INSTANCE: SchedulerProvider? = null

        @Synchronized
        fun getInstance(): SchedulerProvider {
            return INSTANCE ?: SchedulerProvider().also { INSTANCE = it }
        }
    }
}
