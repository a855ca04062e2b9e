/*
 * Contract for every view: it accepts its presenter, toggles a loader, reports connectivity and
 * shows AppError messages.
 */
package pt.talvenor.bravon.kit.ui.views._basic

import android.content.Context

import pt.talvenor.bravon.core.kit.helpers.AppError

interface BaseView<in T> {

    fun setPresenter(presenter: T)
    fun setLoader(active: Boolean)

    fun isOnline(): Boolean

    fun showError(error: AppError)
    fun showWarning(error: AppError)
    fun getContext(): Context

}

/**
 * Lets Kotlin callers write view.context instead of getContext().
 */
val BaseView<*>.context: Context get() = getContext()
