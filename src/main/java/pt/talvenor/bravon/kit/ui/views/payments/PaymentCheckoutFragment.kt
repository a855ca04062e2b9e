/*
 * Runs the checkout screen for an in-app product, showing price, tax, print details, the shipping
 * address and the chosen card. Data arrives through contract callbacks such as showInfo. Taps open
 * the address editor and the payment method picker, and their results come back through
 * onActivityResult. Checkout sends the selected card to the presenter's capturePaymentOnServer.
 * createConfirmPaymentIntent then hands Stripe confirm params to the hosting
 * PaymentCheckoutActivity, whose outcome returns through onPaymentResultSuccess or
 * onPaymentResultError. A successful payment leads to presenter.placeOrder, and the
 * placeOrderClicked flag blocks repeat submissions until orderFinishedOrCanceled clears it.
 */
package pt.talvenor.bravon.kit.ui.views.payments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.androidquery.AQuery
import com.stripe.android.PaymentAuthConfig
import com.stripe.android.PaymentIntentResult
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.StripeIntent
import pt.talvenor.bravon.core.kit.domain.entity.CreditCard
import pt.talvenor.bravon.core.kit.domain.entity.InAppProduct
import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.payments.methods.PaymentMethodsActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.address.AddressEditActivity

class PaymentCheckoutFragment : BaseFragment<PaymentCheckoutContract.Presenter>(), PaymentCheckoutContract.View, View.OnClickListener {

    companion object {
        val TAG = PaymentCheckoutFragment::class.java.name
        /**
         * The argument bundle is empty, so the fragment receives no data at creation; everything
         * it shows is pushed later through the contract callbacks.
         */
        fun newInstance(): PaymentCheckoutFragment {
            val args = Bundle()
            val fragment = PaymentCheckoutFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * These views are bound in onViewCreated, so any callback that touches them before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var printPriceText: TextView
    private lateinit var printPriceTax: TextView
    private lateinit var printDescription: TextView
    private lateinit var printDimensions: TextView
    private lateinit var addressShipping: TextView
    private lateinit var cardIcon: ImageView
    private lateinit var cardNumber: TextView
    private lateinit var selectCreditCard: TextView

    /**
     * Stays null until a card comes from showInfo or from the picker; while it is null, the
     * checkout button opens the picker instead of paying.
     */
    private var selectedCard: CreditCard? = null
    /**
     * Checkout needs this value; while it is null, checkoutOrder returns without any feedback.
     */
    private var selectedAddress: Place? = null

    /**
     * Set when a capture request is sent and cleared only by orderFinishedOrCanceled, so a second
     * tap cannot start a second capture.
     */
    private var placeOrderClicked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payment_checkout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        printPriceText = view.findViewById(R.id.printPrice)
        printPriceTax = view.findViewById(R.id.printPriceTax)
        printDimensions = view.findViewById(R.id.printDimensions)
        printDescription = view.findViewById(R.id.printDescription)
        addressShipping = view.findViewById(R.id.address)
        cardIcon = view.findViewById(R.id.cardIcon)
        cardNumber = view.findViewById(R.id.cardNumber)
        selectCreditCard = view.findViewById(R.id.selectCreditCard)

        view.findViewById<View>(R.id.addressLayoutView).setOnClickListener(this)
        view.findViewById<View>(R.id.cardLayoutView).setOnClickListener(this)
        view.findViewById<View>(R.id.checkoutButton).setOnClickListener(this)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.addressLayoutView -> {
                // The current address is passed in so the editor starts from it; the edited
                // address returns in onActivityResult under AddressEditActivity.REQUEST_CODE.
                startActivityForResult(AddressEditActivity.initIntent(context, selectedAddress, false), AddressEditActivity.REQUEST_CODE)
                animNewPopupView()
            }
            R.id.cardLayoutView -> {
                selectCreditCard()
            }
            R.id.checkoutButton -> {
                checkoutOrder()
            }
        }
    }

    override fun showInfo(inAppProduct: InAppProduct, user: User, creditCard: CreditCard?) {
        printPriceText.text = inAppProduct.getPriceAsString()
        printPriceTax.text = getString(R.string.vat_included_percentage, inAppProduct.tax)

        // The address is stored whatever the product type, but only the two matched types below
        // write it into the visible text.
        selectedAddress = user.address

        // The product type is compared with the enum keys; any other type leaves the dimensions,
        // description and address views as they are.
        if (inAppProduct.productType == InAppProduct.TYPE.CERTIFICATE.key) {
            printDimensions.text = getString(R.string.certificate_dimensions)
            printDescription.text = getString(R.string.certificate_description)
            addressShipping.text = user.address?.toString()
        } else if (inAppProduct.productType == InAppProduct.TYPE.POSTER.key) {
            printDimensions.text = getString(R.string.poster_dimensions)
            printDescription.text = getString(R.string.certificate_description)
            addressShipping.text = user.address?.toString()
        }

        // Without a saved card, the "select card" prompt is shown in place of the card icon and
        // number.
        if (creditCard != null) {
            updateCreditCard(creditCard)
        } else {
            selectCreditCard.visibility = View.VISIBLE
            cardIcon.visibility = View.GONE
            cardNumber.visibility = View.GONE
        }
    }

    /**
     * Also used by onActivityResult after the picker returns, so both sources of a card go through
     * the same visibility and label logic.
     */
    override fun updateCreditCard(creditCard: CreditCard) {
        selectedCard = creditCard

        selectCreditCard.visibility = View.GONE
        cardIcon.visibility = View.VISIBLE
        cardNumber.visibility = View.VISIBLE

        val aq = AQuery(context)
        // A null or empty logo skips the remote load and shows the bundled ic_credit_card
        // drawable.
        if (!creditCard.logo.isNullOrEmpty()) {
            // -2: fade-in animation
            aq.id(cardIcon).image(creditCard.logo, true, true, 0, R.drawable.ic_credit_card, null, -2)
        } else {
            cardIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_credit_card, null))
        }
        // For example, brand "visa" and last4 "4242" give "visa 4242".
        cardNumber.text = "%s %s".format(creditCard.brand, creditCard.last4)
    }

    override fun updateAddress(address: Place) {
        selectedAddress = address
        addressShipping.text = address.toString()
    }

    override fun orderFinishedOrCanceled() {
        placeOrderClicked = false
    }

    /**
     * The order of the guards matters: an in-flight request or a missing address stops everything
     * first, and only then does a missing card redirect to the picker. The flag is set before the
     * presenter call so that a fast second tap is already blocked.
     */
    private fun checkoutOrder() {
        if (placeOrderClicked) return
        if (selectedAddress == null) return

        selectedCard?.let {
            placeOrderClicked = true
            presenter?.capturePaymentOnServer(it)
        } ?: run {
            selectCreditCard()
        }

    }

    private fun selectCreditCard() {
        startActivityForResult(PaymentMethodsActivity.initIntent(context), PaymentMethodsActivity.REQUEST_CODE)
        animNewPopupView()
    }

    /**
     * Builds confirm params from the payment method id and the PaymentIntent client secret, with
     * saving the method turned off and the user's email sent as receipt_email. The loader shown
     * here is hidden again in both result callbacks. The host must be PaymentCheckoutActivity, or
     * the cast throws ClassCastException.
     */
    override fun createConfirmPaymentIntent(paymentMethodId: String, clientSecret: String, user: User) {
        setLoader(true)

        val params: ConfirmPaymentIntentParams = ConfirmPaymentIntentParams.createWithPaymentMethodId(
            paymentMethodId,
            clientSecret,
            "stripe://post_authentication_return_url",
            false,
            mapOf("receipt_email" to user.email)
        )

        Log.e("STRIPE", "createConfirmPaymentIntent().paymentMethodId: ${paymentMethodId}")

        // PaymentAuthConfig.init sets process-wide 3DS2 settings, so it runs before confirmPayment
        // for the authentication flow to use this timeout and UI customization.
        var uiConfig = PaymentAuthConfig.Stripe3ds2UiCustomization.Builder().build()
        var baseConfig = PaymentAuthConfig.Stripe3ds2Config.Builder()
                .setTimeout(5)
                .setUiCustomization(uiConfig)
                .build()
        PaymentAuthConfig.init(PaymentAuthConfig.Builder().set3ds2Config(baseConfig).build())

        Log.e("STRIPE", "createConfirmPaymentIntent().params: ${params.returnUrl}")

        (activity as PaymentCheckoutActivity).confirmPayment(params)
    }

    override fun onPaymentResultSuccess(result: PaymentIntentResult) {
        Log.e("STRIPE", "onPaymentResult().onSuccess().result: $result")

        setLoader(false)

        // Only a Succeeded intent moves on to placing the order, and only when both the intent id
        // and the selected address are non-null. Every other status shows a generic error and
        // clears the flag so the user can try again.
        val paymentIntent = result.intent
        val status = paymentIntent.status
        if (status == StripeIntent.Status.Succeeded) {
            // Payment completed successfully
            paymentIntent.id?.let { paymentId ->
                selectedAddress?.let { address ->
                    presenter?.placeOrder(paymentId, address)
                }
            }
        } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
            showError(AppError.ERROR_UNKNOWN)
            orderFinishedOrCanceled()
        } else {
            showError(AppError.ERROR_UNKNOWN)
            orderFinishedOrCanceled()
        }
    }

    /**
     * Mirrors the failed-status path: an error is shown, the flag is cleared and the loader is
     * hidden, so checkout can be retried.
     */
    override fun onPaymentResultError(e: Exception) {
        Log.e("STRIPE", "onPaymentResult().onError() ", e)

        showError(AppError.ERROR_UNKNOWN(e))
        orderFinishedOrCanceled()
        setLoader(false)
    }

    /**
     * Reached after the presenter has placed the order; it sets the host activity's success result
     * and then clears the in-flight flag.
     */
    override fun placeOrderSuccessfully() {

        (activity as PaymentCheckoutActivity).setResultSuccess()

        orderFinishedOrCanceled()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e("STRIPE", "onActivityResult(): $requestCode")
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                AddressEditActivity.REQUEST_CODE -> {
                    // The containsKey check plus the nullable getParcelable chain means that a
                    // missing or null extra leaves the current address unchanged.
                    if (data?.extras?.containsKey("AddressEditActivity.ADDRESS") == true) {
                        data.extras?.getParcelable<Place>("AddressEditActivity.ADDRESS")?.let {
                            updateAddress(it)
                        }
                    }
                }
                // These request codes must match the ones passed to startActivityForResult in
                // onClick and selectCreditCard. Only RESULT_OK with the expected
                // extra present changes state, so a cancelled picker keeps the previous address or
                // card.
                PaymentMethodsActivity.REQUEST_CODE -> {
                    // An extra that is present but null is skipped, so updateCreditCard only ever
                    // receives a non-null card.
                    if (data?.extras?.containsKey("PaymentMethodsActivity.CREDIT_CARD") == true) {
                        data.extras?.getParcelable<CreditCard>("PaymentMethodsActivity.CREDIT_CARD")?.let {
                            updateCreditCard(it)
                        }
                    }
                }
            }
        }
    }
}
