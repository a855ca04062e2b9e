/*
 * Pairs the certificate preview view with its presenter: the presenter pushes the image url, the
 * checkout request and the order success to the view, while the view only asks for the price.
 */
package pt.talvenor.bravon.kit.ui.views.certificate

import pt.talvenor.bravon.core.kit.domain.entity.CourseCertificate
import pt.talvenor.bravon.core.kit.domain.entity.InAppProduct
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class UserCertificatePreviewContract {

    interface View : BaseView<Presenter> {
        fun showCertificate(url: String)
        fun showPrintPopup(printPrice: InAppProduct, user: User, certificate: CourseCertificate)
        fun placeOrderSuccessfully()
    }

    interface Presenter : BasePresenter {
        fun getPrice(showPopup: Boolean)
    }
}
