/*
 * Tracks one ad-removal in-app product through the Play Billing Library and stores its state in
 * the "purchaseHandler" SharedPreferences file. The secondary constructor builds the BillingClient
 * with a listener for purchases made in the checkout flow. startConn then connects, restores
 * earlier ownership through queryPurchasesAsync and caches the product's details JSON, which
 * startBillingFlow needs to start checkout. Owned purchases are acknowledged when not yet
 * acknowledged and mark the ads as removed. The three properties read and write the preferences
 * directly, so their values outlive this object and the process.
 */
package com.zalmelor.gujaratiareacalculator.utils.purchase_handler

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.zalmelor.gujaratiareacalculator.activities.main.MainActivity

class PurchaseHandler(private val context: Context) {

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("purchaseHandler", Context.MODE_PRIVATE)
    private val adRemovalSku = "gujaratiareacalculator.noads"

    /**
     * Only the secondary constructor assigns this; with the primary constructor alone, startConn
     * and startBillingFlow throw UninitializedPropertyAccessException, while the stored properties
     * still work.
     */
    private lateinit var billingClient: BillingClient

    constructor(context : MainActivity, purchaseListener: (purchase : Purchase) -> Unit) : this(context) {
        billingClient = BillingClient.newBuilder(context)
            .setListener { billingResult, purchases ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    // The first purchase that is completed and includes the product is used;
                    // pending purchases do not match.
                    val purchase = purchases.firstOrNull {
                        it.purchaseState == Purchase.PurchaseState.PURCHASED && it.skus.contains(adRemovalSku)
                    }
                    if (purchase != null) {
// Acknowledging the purchase.
                        if (!purchase.isAcknowledged) {
                            billingClient.acknowledgePurchase(
                                AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken).build()
                            ) {
                            }
                        }
                        // The flag is stored before the callback runs, so the listener already
                        // sees isAdRemoved as true.
                        isAdRemoved = true
                        purchaseListener(purchase)
                    }
                }
            }
            .enablePendingPurchases()
            .build()
    }

     /**
      * Both queries are issued only once setup reports OK, and their results arrive
      * asynchronously, so the properties may update after this returns.
      */
     fun startConn(){
         billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.

                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, purchases ->

                        for (purchase in purchases) {
                            // Only the first product id of each purchase is compared here, whereas
                            // the update listener checks the whole list.
                            if (purchase.skus[0] == adRemovalSku && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                if (!purchase.isAcknowledged) {
                                    billingClient.acknowledgePurchase(
                                        AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.purchaseToken).build()
                                    ) {
                                    }
                                }
                                isAdRemoved = true
                                // The first token stored is kept; later matching purchases do not
                                // replace it.
                                if(adRemovedToken.isEmpty()) adRemovedToken = purchase.purchaseToken
                            }
                        }
                   }

                    // Product details are fetched so that startBillingFlow can rebuild SkuDetails
                    // from the stored JSON.
                    val skuDetailsParams = SkuDetailsParams.newBuilder()
                        .setSkusList(listOf(adRemovalSku))
                        .setType(BillingClient.SkuType.INAPP)
                        .build()

                    billingClient.querySkuDetailsAsync(skuDetailsParams) { billingResult, skuDetailsListHere ->

                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsListHere != null) {

                            for (skuDetails in skuDetailsListHere) {
                                if (skuDetails.sku == adRemovalSku) {
                                    // If several details match, the last one's JSON is stored.
                                    adRemovalSkuJson = skuDetails.originalJson
                                }
                            }
                        }
                    }
                }
            }
            override fun onBillingServiceDisconnected() {

            }
        })
     }

    fun startBillingFlow() {

        // The client is not ready before startConn's setup has finished; the user then gets a
        // non-cancelable dialog and the flow is not started.
        if(!billingClient.isReady){
            AlertDialog.Builder(context).setTitle("\u0aad\u0ac2\u0ab2")
                .setMessage("\u0aa4\u0aae\u0ac7 \u0aa4\u0ac7\u0aa8\u0ac7 \u0a96\u0ab0\u0ac0\u0aa6\u0ac0 \u0ab6\u0a95\u0aa4\u0abe \u0aa8\u0aa5\u0ac0 \u0a95\u0abe\u0ab0\u0aa3 \u0a95\u0ac7 \u0aa4\u0aae\u0ac7 \u0a97\u0ac2\u0a97\u0ab2 \u0aaa\u0acd\u0ab2\u0ac7 \u0ab8\u0acd\u0a9f\u0acb\u0ab0 / \u0ab8\u0ab0\u0acd\u0ab5\u0abf\u0ab8\u0ac0\u0ab8\u0aa8\u0abe \u0a9c\u0ac1\u0aa8\u0abe \u0ab9\u0acd\u0aaf\u0ac1\u0ab0\u0acd\u0a9c\u0aa8\u0aa8\u0acb \u0a89\u0aaa\u0aaf\u0acb\u0a97 \u0a95\u0ab0\u0ac0 \u0ab0\u0ab9\u0acd\u0aaf\u0abe\u0a82 \u0a9b\u0acb ...\"+\n  \u0aae\u0ab9\u0ac7\u0ab0\u0aac\u0abe\u0aa8\u0ac0 \u0a95\u0ab0\u0ac0\u0aa8\u0ac7 \u0a97\u0ac2\u0a97\u0ab2 \u0aaa\u0acd\u0ab2\u0ac7 \u0ab8\u0acd\u0a9f\u0acb\u0ab0 / \u0ab8\u0ac7\u0ab5\u0abe\u0a93 \u0aa8\u0ab5\u0ac0\u0aa8 \u0ab5\u0ab0\u0acd\u0a9c\u0aa8 \u0aaa\u0ab0 \u0a85\u0aaa\u0a97\u0acd\u0ab0\u0ac7\u0aa1 \u0a95\u0ab0\u0acb")
                .setPositiveButton("\u0920\u0940\u0915 \u0939\u0948", null).setCancelable(false)
                .show()
            return
        }

        // The JSON stays empty until a details query has succeeded, on this run or an earlier one,
        // because it is persisted.
        if (adRemovalSkuJson.isNotEmpty()) {


            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(SkuDetails(adRemovalSkuJson))
                .build()
            // launchBillingFlow needs an Activity, so the context must be an AppCompatActivity or
            // the cast throws ClassCastException; the result arrives in the constructor's
            // listener.
            billingClient.launchBillingFlow(context as AppCompatActivity, flowParams)
        } else {
            Toast.makeText(context, "Offline?", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Token of the owned purchase, empty if none was found by startConn; the setters write with
     * apply, so a value reads back at once while the disk write happens later.
     */
    var adRemovedToken: String
        get() = sharedPreferences.getString("adRemovedToken", "") ?: ""
        private set(value) {
            sharedPreferences.edit().putString("adRemovedToken", value).apply()
        }

     /**
      * Defaults to false; only the purchase listener and startConn set it, and only to true.
      */
     var isAdRemoved : Boolean
        get() = sharedPreferences.getBoolean("isAdRemoved", false)
        private set(value) {
            sharedPreferences.edit().putBoolean("isAdRemoved", value).apply()
        }

    /**
     * Stored under the key "adRemovedSKU"; an empty value means no details have been received yet.
     */
    var adRemovalSkuJson: String
        get() = sharedPreferences.getString("adRemovedSKU", "") ?: ""
        private set(value) {
            sharedPreferences.edit().putString("adRemovedSKU", value).apply()
        }
}
