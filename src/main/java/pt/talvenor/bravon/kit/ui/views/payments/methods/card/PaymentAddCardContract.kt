/*
 * Declares the view/presenter pair for adding a card: the presenter takes a card token, and the
 * view gets back the saved CreditCard.
 */
package pt.talvenor.bravon.kit.ui.views.payments.methods.card

import pt.talvenor.bravon.core.kit.domain.entity.CreditCard
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class PaymentAddCardContract {

    interface View : BaseView<Presenter> {
        fun cardSavedSuccessfully(creditCard: CreditCard)
    }

    interface Presenter : BasePresenter {
        fun addCard(cardToken: String)
    }
}
