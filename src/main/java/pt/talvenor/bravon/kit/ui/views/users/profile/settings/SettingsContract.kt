/*
 * Pairs the settings view and presenter. The presenter calls showOptions from onViewInit, and
 * logoutProfile leads to logoutSuccess on the view once the server logout completes.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.settings

import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

/**
 * Contract for view and presenter
 *
 */
class SettingsContract {

    interface View : BaseView<Presenter> {

        fun logoutSuccess()
        fun showOptions()

    }

    interface Presenter : BasePresenter {

        fun logoutProfile()

    }
}
