package com.seltafen.repository.data

/**
 * Gateway the trainer sells plans through; a gateway with disableSubscription set offers one-time
 * payments only.
 */
enum class PaymentGateway(val displayValue: String, val disableSubscription: Boolean) {
    STRIPE("Stripe", false),
    PAYPAL("PayPal", false),
    /**
     * Razorpay alone sets disableSubscription and offers one-time payments only.
     */
    RAZORPAY("Razorpay", true)
}
