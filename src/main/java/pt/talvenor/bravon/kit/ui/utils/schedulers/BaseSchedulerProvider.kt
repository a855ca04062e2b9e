package pt.talvenor.bravon.kit.ui.utils.schedulers

import io.reactivex.Scheduler

/**
 * Where the presenters run their requests (computation) and where they deliver results (ui).
 */
interface BaseSchedulerProvider {
    fun computation(): Scheduler
    fun ui(): Scheduler
}
