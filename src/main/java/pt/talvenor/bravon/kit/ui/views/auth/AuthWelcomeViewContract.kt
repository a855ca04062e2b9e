/*
 * Pairs the welcome view and presenter, adding nothing beyond the base contracts.
 */
package pt.talvenor.bravon.kit.ui.views.auth

import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class AuthWelcomeViewContract {
    interface View : BaseView<Presenter>

    interface Presenter : BasePresenter
}
