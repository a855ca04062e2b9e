/*
 * Shows the card entry form and turns a valid card into a Stripe token. It passes the token id to
 * the presenter, which saves the card and calls cardSavedSuccessfully. The loader is switched on
 * before tokenizing. If Stripe fails, the fragment hides the loader itself and shows an unknown
 * error. If Stripe succeeds, the loader stays on until the presenter's callbacks turn it off. The
 * presenter is attached by its own constructor, which the activity runs.
 */
package pt.talvenor.bravon.kit.ui.views.payments.methods.card

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.stripe.android.Stripe
import com.stripe.android.TokenCallback
import com.stripe.android.model.Token
import com.stripe.android.view.CardMultilineWidget

import pt.talvenor.bravon.core.kit.domain.entity.CreditCard
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.BravonKit
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class PaymentAddCardFragment : BaseFragment<PaymentAddCardContract.Presenter>(), PaymentAddCardContract.View {

    /**
     * Assigned in onViewCreated; it is only read from the save button's click handler, which
     * exists only after that.
     */
    private lateinit var mCardInputWidget: CardMultilineWidget

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payment_add_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mCardInputWidget = view.findViewById(R.id.cardInputWidget)
        view.findViewById<View>(R.id.saveCardButton).setOnClickListener { saveCard() }
        super.onViewCreated(view, savedInstanceState)
    }

    // Tokenizes a valid card with Stripe and hands the token to the presenter
    private fun saveCard() {
        val card = mCardInputWidget.card
        // A null card or a failed validation returns silently, with no error shown and the loader
        // left off.
        if (card != null && card.validateCard()) {
            val stripe = Stripe(context, BravonKit.stripePublicKey)
            setLoader(true)
            stripe.createToken(card, object : TokenCallback {
                override fun onSuccess(token: Token) {
                    // The loader is not turned off here; the presenter's response or error
                    // callback does that.
                    presenter?.addCard(token.id)
                }

                override fun onError(e: Exception) {
                    setLoader(false)
                    showError(AppError.ERROR_UNKNOWN(e))
                }
            })
        }
    }

    override fun cardSavedSuccessfully(creditCard: CreditCard) {
        (this.activity as PaymentAddCardActivity).setResultSuccess(creditCard)
    }

    companion object {
        val TAG: String = PaymentAddCardFragment::class.java.name

        fun newInstance(): PaymentAddCardFragment {
            // The arguments bundle is empty; the fragment reads no arguments.
            val args = Bundle()

            val fragment = PaymentAddCardFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
