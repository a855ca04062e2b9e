/*
 * Hosts the payment-methods fragment, creates its presenter with a card manager and a scheduler
 * provider, and hands a chosen card back to the caller. The card is returned as an extra under
 * CREDIT_CARD with RESULT_OK, and then the screen closes.
 */
package pt.talvenor.bravon.kit.ui.views.payments.methods

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.CreditCard
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class PaymentMethodsActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setModeDefault(MODE_BACK)

        initConfig()

        this.setDarkToolbarMode(false)

        // On recreation the fragment is restored from saved state, so the fragment is created only
        // on first launch and its presenter only when it has none.
        var fragment = supportFragmentManager.findFragmentByTag(PaymentMethodsFragment.TAG) as? PaymentMethodsFragment
        if (savedInstanceState == null) {
            fragment = PaymentMethodsFragment.newInstance()

            replaceFragment(
                fragment,
                PaymentMethodsFragment.TAG,
                getString(R.string.payment_methods),
                MODE_DEFAULT
            )
        }

        // If the tag lookup finds no fragment after recreation, fragment is null and no presenter
        // is built.
        if (fragment != null && fragment.presenter == null) {
            // The presenter attaches itself to the fragment
            PaymentMethodsPresenter(
                fragment,
                Injection.providePaymentCardManager(applicationContext),
                Injection.provideSchedulerProvider()
            )
        }
    }

    /**
     * The result reaches the caller only when this activity was started for a result; startIntent
     * uses plain startActivity.
     */
    fun setResultSuccess(creditCard: CreditCard) {
        val intent = Intent()

        intent.putExtra(CREDIT_CARD, creditCard)

        this.setResult(Activity.RESULT_OK, intent)
        this.finish()
    }

    companion object {
        const val CREDIT_CARD = "PaymentMethodsActivity.CREDIT_CARD"
        const val REQUEST_CODE = 5100

        /**
         * Builds an explicit intent with no extras; a caller can pass it with REQUEST_CODE to
         * startActivityForResult to receive the card.
         */
        fun initIntent(context: Context): Intent {
            val intent = Intent(context, PaymentMethodsActivity::class.java)
            return intent
        }

        fun startIntent(context: Context) {
            context.startActivity(initIntent(context))
        }
    }
}
