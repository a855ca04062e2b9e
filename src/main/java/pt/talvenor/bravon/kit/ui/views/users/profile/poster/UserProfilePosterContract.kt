/*
 * Declares the presenter and view interfaces for the poster screen. The view forwards print
 * requests through getPrice and reads the token through getUserToken, and the presenter answers
 * through showPrintPopup.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.poster

import pt.talvenor.bravon.core.kit.domain.entity.InAppProduct
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class UserProfilePosterContract {

    interface Presenter : BasePresenter {

        fun getPrice(showPopup: Boolean)
        fun getUserToken() : String?
    }

    interface View : BaseView<Presenter> {
        fun showNoContent(isOnline: Boolean)
        fun showWebPage()
        fun showPrintPopup(printPrice: InAppProduct, user: User)
        fun placeOrderSuccessfully()
    }

}
