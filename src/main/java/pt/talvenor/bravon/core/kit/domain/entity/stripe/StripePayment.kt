package pt.talvenor.bravon.core.kit.domain.entity.stripe

/**
 * The payment intent the capture route answers, confirmed with Stripe through its client_secret.
 */
class StripePayment {
    var id: String? = null
    var client_secret: String? = null
}
