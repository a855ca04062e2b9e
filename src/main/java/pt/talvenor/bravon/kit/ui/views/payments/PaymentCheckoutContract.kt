/*
 * Defines the two sides of the checkout screen: the view shows product, user, card and address
 * data and receives Stripe payment outcomes, while the presenter places orders and sends card
 * captures to the server.
 */
package pt.talvenor.bravon.kit.ui.views.payments

import com.stripe.android.PaymentIntentResult
import pt.talvenor.bravon.core.kit.domain.entity.CreditCard
import pt.talvenor.bravon.core.kit.domain.entity.InAppProduct
import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class PaymentCheckoutContract {

    interface View : BaseView<Presenter> {
        fun showInfo(inAppProduct: InAppProduct, user: User, creditCard: CreditCard?)
        fun updateCreditCard(creditCard: CreditCard)
        fun updateAddress(address: Place)
        /**
         * Gets the payment method id and client secret needed to build the confirm parameters for
         * the user.
         */
        fun createConfirmPaymentIntent(paymentMethodId: String, clientSecret: String, user: User)
        fun onPaymentResultSuccess(result: PaymentIntentResult)
        fun onPaymentResultError(e: Exception)
        fun placeOrderSuccessfully()
        fun orderFinishedOrCanceled()
    }

    interface Presenter : BasePresenter {
        fun placeOrder(paymentId: String, address: Place)
        fun capturePaymentOnServer(card: CreditCard)
    }
}
