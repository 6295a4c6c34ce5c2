/*
 * Shows monthly and annual subscription buttons and runs the Google Play Billing purchase for the
 * chosen product. A click calls launchSubscription, which makes sure a connected client exists. It
 * then queries the product details and launches the Play purchase screen. Play reports the result
 * to onPurchasesUpdated, which re-queries every owned subscription and passes each one to
 * handlePurchase. handlePurchase verifies the signature and acknowledges the purchase if needed,
 * or saves it, marks the subscription active, opens the next screen and closes. All of these steps
 * share the billingClient field, which is built in onCreate and rebuilt when it is not ready.
 */
package com.zallevex.piggery_manager.ui.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.util.Utils2;
import app.util.PurchaseVerifier;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.ui.common.BaseDrawerActivity;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.google.common.collect.ImmutableList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.List;

/**
 * Acts as its own PurchasesUpdatedListener, so every client it builds reports purchase results to
 * onPurchasesUpdated.
 */
public class SubscriptionActivity extends BiometricLockActivity implements PurchasesUpdatedListener {
    @BindView(R.id.btnSubscribe)
    Button btnSubscribe;
    @BindView(R.id.btnSubscribeYearly)
    Button btnSubscribeYearly;
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    /**
     * Read at call time by every billing step, including lambdas, so after launchSubscription
     * replaces it, later calls use the new client.
     */
    private BillingClient billingClient;

    // After a purchase is acknowledged, re-query subscriptions and activate the preferred one
    AcknowledgePurchaseResponseListener queryListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            // Only a successful acknowledgement leads to the re-query; on any other code nothing
            // further happens and the screen stays open.
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), (_billingResult, list) -> onSubscriptionPurchased(_billingResult,list));
            }
        }
        // Checks only that the re-query returned entries, not its result code; when there are
        // several subscriptions, BaseDrawerActivity.getPreferredPurchase picks the one that is
        // saved and activated.
        private void onSubscriptionPurchased(BillingResult billingResult, List<Purchase> purchases) {
            if(purchases.size() > 0) {
                Purchase purchase = BaseDrawerActivity.getPreferredPurchase(purchases);
                BaseDrawerActivity.savePurchase(purchase);
                WalletApplication.setSubscriptionWebActive(true);
                openNextScreen();
                finish();
            }
        }
    };


    private void onSubscribeYearlyClicked(View view) {
        launchSubscription("com.zallevex.piggery_manager.subscribe.annual");
    }

    /**
     * Callback for the re-query in onPurchasesUpdated; every owned subscription goes through
     * handlePurchase, not just the one just bought, and a non-OK result drops the whole list.
     */
    private void handleQueriedPurchases(BillingResult billingResult, List<Purchase> purchases){
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    private void openNextScreen() {
        // With no stored user email the next screen is SignupActivity, otherwise
        // FarmAccountActivity.
        Intent intent = WalletApplication.getUserEmail() == null ? new Intent(this, SignupActivity.class) : new Intent(this, FarmAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Checks the purchase JSON against its signature using WalletApplication.publicKey; an
     * IOException from the verifier counts as a failed check, so the purchase is rejected instead
     * of the error propagating.
     */
    private boolean verifyPurchaseSignature(String signedData, String signature){
        try{
            return PurchaseVerifier.verifyPurchase(WalletApplication.publicKey, signedData, signature);
        }catch (IOException e){
            return false;
        }
    }

    /**
     * Requests details for exactly one subscription product; the answer arrives asynchronously in
     * startBillingFlow.
     */
    private void queryProductDetails(String productId) {
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build()))
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (_billingResult, productDetailsList) -> startBillingFlow(_billingResult, productDetailsList));
    }

    private static void showInvalidPurchaseError() {
        Utils2.showWarningToast("Error : Invalid purchase!");
    }

    /**
     * Uses only the first returned product, matching the single product that was requested; an
     * error code or an empty list ends here without any message to the user.
     */
    private void startBillingFlow(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList.size() > 0) {
            ProductDetails productDetails = productDetailsList.get(0);

            // Take the offer token of the first subscription offer
            String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();

            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .setOfferToken(offerToken).build());

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
            // The outcome of the purchase screen is not returned here; it arrives in
            // onPurchasesUpdated.
            billingClient.launchBillingFlow(this, billingFlowParams);
        }
    }

    private void onSubscribeMonthlyClicked(View view) {
        launchSubscription("com.zallevex.piggery_manager.subscribe");
    }

    /**
     * Entry point for both buttons. If the current client is ready, the query runs at once.
     * Otherwise a new client replaces the field, and the query runs only after its setup succeeds,
     * so a click made before the connection from onCreate is ready still goes ahead.
     */
    public void launchSubscription(String productId) {
        if(billingClient.isReady()) {
            queryProductDetails(productId);
        }
        else{
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .setListener(this)
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        queryProductDetails(productId);
                    }
                    else {
                        // A setup failure shows a toast on the UI thread and records the response
                        // code and debug message in Crashlytics.
                        runOnUiThread(() -> showPurchaseFailure(billingResult));
                    }
                }
                private  void showPurchaseFailure(BillingResult billingResult) {
                    Utils2.showWarningToast("Something went wrong. Please try again later!");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Purchase failed:" + " ======"  + " Code: "+ billingResult.getResponseCode()+ ", Message: "+billingResult.getDebugMessage()));
                }
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> list) {
        // Ignores the list and the result code it receives; it re-queries all owned subscriptions
        // and handles those, so a cancelled or failed flow also leads to a re-query.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), (_billingResult,_list) -> handleQueriedPurchases(_billingResult,_list));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // A blank stored email gives the subscribe title, otherwise the renew-account title.
        toolbar.setTitle(getString(Utils2.isBlank(WalletApplication.getUserEmail()) ? R.string.title_subscribe: R.string.title_renew_account));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        // The displayed prices come from WalletApplication, not from the product details that are
        // queried later.
        btnSubscribe.setText(String.format(getString(R.string.subscribe_monthly), WalletApplication.getMonthlyPrice()));
        btnSubscribeYearly.setText(String.format(getResources().getString(R.string.subscribe_annually), WalletApplication.getYearlyPrice()));

        // Connects early so that launchSubscription can usually query at once; these setup
        // callbacks do nothing, so a failed setup is noticed only when launchSubscription finds
        // the client not ready.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        // Listeners are set only after billingClient exists, because launchSubscription calls
        // isReady on it.
        btnSubscribe.setOnClickListener(view -> onSubscribeMonthlyClicked(view));
        btnSubscribeYearly.setOnClickListener(view -> onSubscribeYearlyClicked(view));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow cancels with RESULT_CANCELED and closes the screen; any other item returns
        // false without calling super.
        if(item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return super.onOptionsItemSelected(item);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Acts only on state 1, the billing library's PURCHASED value, so pending purchases are
     * ignored here; the signature check runs first, so an unverified purchase is never
     * acknowledged or saved.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {
            if(!verifyPurchaseSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                // This can run from a billing callback, so the toast is posted to the UI thread.
                runOnUiThread(() -> showInvalidPurchaseError());
                return;
            }
            // Unacknowledged purchases are acknowledged first, and queryListener then finishes
            // activation after a fresh query; purchases that are already acknowledged are
            // activated directly below.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                    billingClient.acknowledgePurchase(params, queryListener);
            }
            else {
                // The same completion steps as queryListener, but this saves this exact purchase
                // instead of the preferred one from a re-query.
                WalletApplication.setSubscriptionWebActive(true);
                BaseDrawerActivity.savePurchase(purchase);
                openNextScreen();
                finish();
            }
        }
    }
}
