/*
 * Runs a checkout screen for one in-app product, optionally tied to a course certificate, with its
 * inputs carried as intent extras built by the companion helpers. onCreate checks the extras and
 * the cached current user, sets up the Stripe client, attaches or reuses the checkout fragment,
 * and builds a presenter around that fragment. The fragment's payment calls go through
 * confirmPayment and authenticatePayment, and Stripe's outcome returns via onActivityResult to the
 * fragment.
 */
package pt.talvenor.bravon.kit.ui.views.payments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.authenticatePayment
import com.stripe.android.confirmPayment
import com.stripe.android.onPaymentResult
import com.stripe.android.model.ConfirmPaymentIntentParams
import pt.talvenor.bravon.core.kit.domain.entity.CourseCertificate
import pt.talvenor.bravon.core.kit.domain.entity.InAppProduct
import pt.talvenor.bravon.kit.BravonKit
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class PaymentCheckoutActivity : BasicActivity() {

    /**
     * Holds the restored or newly created fragment from onCreate; payment callbacks are delivered
     * to it, and they are dropped while it is null.
     */
    private var mShopCheckoutFragment: PaymentCheckoutFragment? = null

    /**
     * Stays null when onCreate finishes early, so the ?. calls below then do nothing.
     */
    private var mStripe: Stripe? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /*
        * Config
        * */
        setModeDefault(MODE_PREVIEW)
        initConfig()

        /*
        * Setups
        * */
        setDarkToolbarMode(false)

        /*
        * Logic
        * */
        val prodTmp = getBundleValue(PRODUCT_PRICE) as InAppProduct?
        val currentUser = UiCacheMemory.USER_ME

        // Without a product or a cached user the screen closes before any Stripe or fragment setup
        // runs.
        if (prodTmp == null || currentUser == null) {
            finish()
            return

        } else {
            val certificate = getBundleValue(CERTIFICATE) as CourseCertificate?
            if (prodTmp.productType == InAppProduct.TYPE.CERTIFICATE.key && certificate == null) {
                finish()
                return
            }

            // Stripe and the presenter are built on every creation. The fragment is added only on a
            // fresh start; after recreation, the restored fragment is reused.
            /*
            * Stripe
            * */
            PaymentConfiguration.init(
                BravonKit.stripePublicKey
            )
            // The key is read back from the configuration initialised just above, so the client
            // uses BravonKit.stripePublicKey.
            mStripe = Stripe(
                this,
                PaymentConfiguration.getInstance().publishableKey
            )
            /*
            * F.ui
            * */
            mShopCheckoutFragment = supportFragmentManager.findFragmentByTag(PaymentCheckoutFragment.TAG) as? PaymentCheckoutFragment
            if (mShopCheckoutFragment == null) {
                mShopCheckoutFragment = PaymentCheckoutFragment.newInstance()
                replaceFragment(mShopCheckoutFragment!!, PaymentCheckoutFragment.TAG, getString(R.string.checkout), MODE_DEFAULT)
            }

            /*
            * Presenter
            * */
            PaymentCheckoutPresenter(
                mShopCheckoutFragment!!,
                prodTmp,
                currentUser,
                certificate,
                Injection.providePaymentManager(applicationContext),
                Injection.providePrintManager(applicationContext),
                Injection.provideSchedulerProvider()
            )
        }
    }

    /**
     * Only reacts to intents whose URI has a query: it shows a toast and logs whether
     * payment_intent_client_secret is present, without retrieving or forwarding the payment
     * intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent != null && intent.data != null) {
            val uri = intent.data
            if (uri != null) {
                if (uri.query != null) {
                    Toast.makeText(applicationContext, "Retrieving PaymentIntent after authorizing", Toast.LENGTH_SHORT).show()
                    Log.e(
                        "STRIPE",
                        "onNewIntent().mClientSecret() received: " + (intent.data?.getQueryParameter("payment_intent_client_secret") != null)
                    )
                }
            }
        }
    }

    /**
     * Starts Stripe's confirmation with this activity as host; the outcome comes back later
     * through onActivityResult.
     */
    fun confirmPayment(confirmPaymentIntentParams: ConfirmPaymentIntentParams) {
        mStripe?.confirmPayment(this, confirmPaymentIntentParams)
    }

    /**
     * Starts authentication for an existing payment intent by its client secret; this outcome also
     * arrives through onActivityResult.
     */
    fun authenticatePayment(clientSecret: String) {
        mStripe?.authenticatePayment(this, clientSecret)
    }

    /**
     * Every result, whatever its requestCode, is passed to Stripe's onPaymentResult after super;
     * its callback sends success to onPaymentResultSuccess and failures to onPaymentResultError on
     * the fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e("STRIPE", "ShopCheckoutActivity.onActivityResult(): $requestCode")

        super.onActivityResult(requestCode, resultCode, data)

        // Handle the result of stripe.confirmPayment
        mStripe?.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
            override fun onSuccess(result: PaymentIntentResult) {
                mShopCheckoutFragment?.onPaymentResultSuccess(result)
            }

            override fun onError(e: Exception) {
                mShopCheckoutFragment?.onPaymentResultError(e)
            }
        })
    }

    /**
     * Reports RESULT_OK with an empty intent and closes; only a caller that used
     * startActivityForResult receives it, whereas startIntent uses plain startActivity.
     */
    fun setResultSuccess() {
        val result = Intent()
        setResult(RESULT_OK, result)
        finish()
    }

    /* ------------------------------------------------------------------------------------------*
    *
    * STATICS
    *
    * -----------------------------------------------------------------------------------------*/
    companion object {
        const val PRODUCT_PRICE = "PaymentCheckoutActivity.PRODUCT_PRICE"
        const val CERTIFICATE = "PaymentCheckoutActivity.CERTIFICATE"
        const val REQUEST_CODE = 5000

        /**
         * The certificate extra is added only when non-null, so onCreate reads CERTIFICATE back as
         * null otherwise.
         */
        fun initIntent(context: Context, printPrice: InAppProduct, certificate: CourseCertificate?): Intent {
            val intent = Intent(context, PaymentCheckoutActivity::class.java)
            intent.putExtra(PRODUCT_PRICE, printPrice)

            if (certificate != null)
                intent.putExtra(CERTIFICATE, certificate)

            return intent
        }

        fun startIntent(context: Context, printPrice: InAppProduct) {
            context.startActivity(PaymentCheckoutActivity.initIntent(context, printPrice, null))
        }

        fun startIntent(context: Context, printPrice: InAppProduct, certificate: CourseCertificate) {
            context.startActivity(PaymentCheckoutActivity.initIntent(context, printPrice, certificate))
        }
    }

}
