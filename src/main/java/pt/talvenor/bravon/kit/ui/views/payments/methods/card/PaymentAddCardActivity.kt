/*
 * Hosts the add-card screen. It sets up the layout and toolbar, places the card-entry fragment and
 * binds a presenter to it. The presenter's constructor registers itself with the view, so building
 * one is enough to connect the pair. When the fragment reports a saved card, the activity returns
 * it to its caller and closes. startIntent launches with startActivity, so no result reaches the
 * caller that way.
 */
package pt.talvenor.bravon.kit.ui.views.payments.methods.card

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.CreditCard
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class PaymentAddCardActivity : BasicActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_basic_paralax)
        setModeDefault(MODE_PREVIEW)
        initConfig()
        setDarkToolbarMode(true)

        // Builds the fragment on first creation; a recreated activity gives the restored fragment
        // a new presenter.
        if (savedInstanceState == null) {
            val fragment = PaymentAddCardFragment.newInstance()
            replaceFragment(fragment, PaymentAddCardFragment.TAG, getString(R.string.add_new_card), MODE_DEFAULT)
            PaymentAddCardPresenter(fragment,
                    Injection.providePaymentCardManager(this.applicationContext),
                    Injection.provideSchedulerProvider())
        } else {
            (supportFragmentManager.findFragmentByTag(PaymentAddCardFragment.TAG) as? PaymentAddCardFragment)?.let {
                // If no fragment with that tag is found, no presenter is created.
                PaymentAddCardPresenter(it,
                        Injection.providePaymentCardManager(this.applicationContext),
                        Injection.provideSchedulerProvider())
            }
        }
    }

    /**
     * Called by the fragment after the presenter reports success. It puts the card under
     * CREDIT_CARD with RESULT_OK and finishes, so only a caller that started this activity for a
     * result receives it.
     */
    fun setResultSuccess(creditCard: CreditCard) {
        val result = Intent()
        result.putExtra(CREDIT_CARD, creditCard)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    companion object {
        /**
         * Extra key the caller reads the returned CreditCard from.
         */
        const val CREDIT_CARD = "PaymentAddCardActivity.CREDIT_CARD"
        /**
         * Request code for callers that start this screen for a result.
         */
        const val REQUEST_CODE = 5200

        fun initIntent(context: Context): Intent {
            return Intent(context, PaymentAddCardActivity::class.java)
        }

        fun startIntent(context: Context) {
            context.startActivity(initIntent(context))
        }
    }
}
