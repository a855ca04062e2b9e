/*
 * Handles buying one in-app product through Google Play Billing. initService stores the activity,
 * product id and listener, builds a BillingClient with this object as its purchase listener, and
 * connects. On a successful setup it queries that product's details, caches them in skuProduct and
 * reports them through onPurchaseProductInfo. makePayment launches the purchase flow from that
 * cache, and Play reports the outcome to onPurchasesUpdated, which passes the first completed
 * purchase to onPurchaseUpdated. initService must run first, and makePayment does nothing until
 * the details query has filled the cache.
 */
package pt.talvenor.bravon.kit.domain.services.inAppPurchase

import android.app.Activity
import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

import pt.talvenor.bravon.core.kit.helpers.AppError

class InAppPurchaseService : PurchasesUpdatedListener {

    //region Public Listeners Interfaces
    interface InAppPurchaseServiceListener {
        fun onPurchaseProductInfo(skuId: String, skuDetails: SkuDetails)
        fun onPurchaseError(appError: AppError)
        fun onPurchaseUpdated(skuDetails: SkuDetails, purchase: Purchase)
    }
    //endregion

    //region Private Properties

    private lateinit var activity: Activity
    private var billingClient: BillingClient? = null
    private var listener: InAppPurchaseServiceListener? = null
    /**
     * activity and skuId are lateinit, so reading either one before initService throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var skuId: String
    /**
     * Stays null until the details query returns a matching product. makePayment and
     * onPurchasesUpdated both act only when it is set.
     */
    private var skuProduct: SkuDetails? = null
    //endregion

    //region Public Methods
    fun initService(
        activity: Activity,
        skuId: String,
        listener: InAppPurchaseServiceListener
    ): InAppPurchaseService {

        this@InAppPurchaseService.activity = activity
        this@InAppPurchaseService.listener = listener
        this@InAppPurchaseService.skuId = skuId

        // The client gets the application context, while the activity is kept only for launching
        // the billing flow.
        billingClient = BillingClient.newBuilder(activity.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        // Kick off the connection
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any non-OK setup result leaves skuProduct null, so makePayment stays a no-op and
                // no product info is reported.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Log.e(
                        "INAPP",
                        "InAppPurchaseService: The BillingClient is ready. You can query purchases here."
                    )
                    getListOfProducts()
                }
            }

            override fun onBillingServiceDisconnected() {
                //  BillingClient.startConnection() can be called again to reconnect
            }
        })
        // Returning this lets construction and initialisation be chained.
        return this
    }

    fun makePayment() {
        Log.e("INAPP", "InAppPurchaseService.makePayment().skuDetails: $skuProduct")
        // If the details have not arrived yet, nothing is launched and the listener is not told.
        skuProduct?.let { skuDetails ->
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()
            billingClient?.launchBillingFlow(activity, billingFlowParams)
        }
    }
    //endregion

    //region Private Methods
    private fun getListOfProducts() {
        // The query holds only the stored product id, typed as a one-time INAPP item.
        val skuList = ArrayList<String>()
        skuList.add(skuId)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient?.querySkuDetailsAsync(params.build(),
            object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(
                    billingResult: BillingResult,
                    skuDetailsList: MutableList<SkuDetails>?
                ) {
                    Log.e("INAPP", "InAppPurchaseService.querySkuDetailsAsync().billingResult: $billingResult")
                    Log.e("INAPP", "InAppPurchaseService.querySkuDetailsAsync().skuDetailsList: $skuDetailsList")

                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        skuDetailsList?.let { skuDetailsList ->
                            for (item in skuDetailsList) {
                                // If several returned entries carry the id, the last one is kept.
                                if (item.sku == skuId)
                                    skuProduct = item
                            }
                            // A list without the id leaves skuProduct as it was and makes no
                            // callback.
                            if (skuProduct != null) {
                                listener?.onPurchaseProductInfo(skuId, skuProduct!!)
                            }
                        }
                    }
                }
            })
    }
    //endregion

    //region Listener Methods
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        Log.e("INAPP", "InAppPurchaseService.onPurchasesUpdated().billingResult: $billingResult")
        Log.e("INAPP", "InAppPurchaseService.onPurchasesUpdated().purchases: $purchases")

        // The OK result, the cached details and the non-null list must all hold. Any other result,
        // including a cancelled purchase, reaches no listener.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
            skuProduct != null && purchases != null
        ) {
            // Only the PURCHASED state counts. For example, [PENDING, PURCHASED] reports the
            // second entry, while [PENDING] alone yields null and no callback.
            val completedPurchase = purchases.firstOrNull {
                it.purchaseState == Purchase.PurchaseState.PURCHASED
            }
            if (completedPurchase != null) {
                listener?.onPurchaseUpdated(skuProduct!!, completedPurchase)
            }
        }
        // Runs on every purchase update, whatever its result, and closes the client that
        // makePayment launches through.
        billingClient?.endConnection()
    }
    //endregion
}
