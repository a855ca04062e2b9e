package pt.talvenor.bravon.core.kit.domain.entity

/**
 * Body of the payment capture route: amount in the currency's smallest unit, the card as
 * paymentMethod and the Stripe customer.
 */
class OrderPayment {
    var amount: Int? = null
    var currency: String? = null
    var paymentMethod: String? = null
    var customerId: String? = null
    var product: String? = null
    var quantity: Int? = null
}
