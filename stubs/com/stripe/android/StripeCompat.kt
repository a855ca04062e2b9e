/*
 * Stand-in for the stripe-android 10 members of Stripe that the kit calls (10.x is not served; the
 * build has 9.3.5), as extensions handing on to 9.3.5's own confirm, authenticate and result calls.
 */
package com.stripe.android

import android.app.Activity
import android.content.Intent
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentIntentParams

fun Stripe.confirmPayment(activity: Activity, params: ConfirmPaymentIntentParams) =
    confirmPayment(activity, params.toPaymentIntentParams())

/** Retrieves the PaymentIntent off the main thread, then authenticates it. */
fun Stripe.authenticatePayment(activity: Activity, clientSecret: String) {
    Thread {
        val intent = try {
            retrievePaymentIntentSynchronous(PaymentIntentParams.createRetrievePaymentIntentParams(clientSecret))
        } catch (e: Exception) {
            null
        }
        if (intent != null) activity.runOnUiThread { authenticatePayment(activity, intent) }
    }.start()
}

fun Stripe.onPaymentResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<PaymentIntentResult>) =
    onPaymentResult(requestCode, Activity.RESULT_OK, data, callback)
