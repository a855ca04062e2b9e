/*
 * Declares the loader screen's contract: the presenter fetches service status, and the view moves
 * on to the main screen or to login.
 */
package pt.talvenor.bravon.kit.ui.views.main.loader

import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class MainLoaderViewContract {

    /**
     *  Business Logic
     */
    interface Presenter: BasePresenter {
        fun loadServiceStatus()
    }

    /**
     * Presentation Logic
     */
    interface View: BaseView<Presenter> {
        fun onDataReady()
        fun redirectToLogin()
    }
}
