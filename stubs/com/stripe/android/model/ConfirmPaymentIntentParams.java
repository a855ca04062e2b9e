/*
 * Stand-in for stripe-android 10's ConfirmPaymentIntentParams (10.x is not served; the build has
 * 9.3.5): the members the kit calls, holding 9.3.5's PaymentIntentParams that does the work.
 */
package com.stripe.android.model;

import java.util.HashMap;
import java.util.Map;

public final class ConfirmPaymentIntentParams {

    final PaymentIntentParams params;

    private ConfirmPaymentIntentParams(PaymentIntentParams params) {
        this.params = params;
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodId(String paymentMethodId,
            String clientSecret, String returnUrl, boolean savePaymentMethod,
            Map<String, ?> extraParams) {
        return new ConfirmPaymentIntentParams(PaymentIntentParams
                .createConfirmPaymentIntentWithPaymentMethodId(paymentMethodId, clientSecret,
                        returnUrl, savePaymentMethod)
                .setExtraParams(new HashMap<String, Object>(extraParams)));
    }

    public String getReturnUrl() {
        return params.getReturnUrl();
    }

    /** 9.3.5's form of these parameters. */
    public PaymentIntentParams toPaymentIntentParams() {
        return params;
    }
}
