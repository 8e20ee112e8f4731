package com.iap.googleinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.support.v4.app.FragmentActivity;

import com.android.vending.billing.BillingServiceStandIn;
import com.iap.googleinapp.log.PurchaseLogger;
import com.quavoto.update.DialogStrings;
import com.talsaren.android.SdkTesting;
import com.talsaren.android.TalsaRen;
import com.zenmelin.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Purchase as SdkManager.pay starts it (TalsaRen.pay), against the Play billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GooglePlayPurchaseTest {
    private FragmentActivity activity;
    private StubServer server;
    private BillingServiceStandIn store;
    private volatile Integer payCode;
    private volatile String payMessage;

    @Before
    public void setUp() throws Exception {
        activity = SdkTesting.activity();
        server = SdkTesting.reset(activity);
        store = new BillingServiceStandIn(activity);
        // The store's public key is served in the SDK config only during init, and removed even if
        // init throws.
        server.sdkConfig.put("google_play_key", store.publicKey());
        try {
            SdkTesting.initAgreed(activity);
        } finally {
            server.sdkConfig.remove("google_play_key");
        }
        SdkTesting.login(activity, true);

        store.addProduct("gem_100", "100 gems", 1200000000L, "KRW");
        // Robolectric resolves no services by default, so the billing bind intent is registered
        // and bound to the store object.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), store);
    }

    private TalsaRenGooglePlayV3Activity pay() throws Exception {
        // pay is given product, order and server through these static fields, so they are set
        // before the call.
        TalsaRen.productId = "gem_100";
        TalsaRen.orderNo = "order-1";
        TalsaRen.serverId = "1";
        TalsaRen.pay(activity, new TalsaRen.AccountCallback() {
            // The fields are volatile because this callback may run on another thread while await
            // polls them.
            public void onAccountResult(String type, int code, String message) {
                payMessage = message;
                payCode = code;
            }
        });
        Intent started = shadowOf(activity).getNextStartedActivity();
        final TalsaRenGooglePlayV3Activity payActivity =
                Robolectric.buildActivity(TalsaRenGooglePlayV3Activity.class, started).create().get();
        // Waits until the flow either ended early or launched the store's buy screen.
        SdkTesting.await(() -> payCode != null || shadowOf(payActivity).getLastIntentSenderRequest() != null);
        return payActivity;
    }

    /** pay() where the user pays at the store's buy screen (after the order's pay mark). */
    private TalsaRenGooglePlayV3Activity payAtStore() throws Exception {
        TalsaRenGooglePlayV3Activity payActivity = pay();
        // The buy-screen result is fed back only after the order's pay mark is logged as
        // successful.
        SdkTesting.await(() -> ShadowLog.getLogsForTag("TalsaRenPurchasePayMark").toString().contains("successful"));
        // Simulates the user returning from the store with RESULT_OK and the store's result
        // intent.
        payActivity.onActivityResult(shadowOf(payActivity).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, shadowOf(activity).getNextStartedActivity());
        SdkTesting.await(() -> payCode != null);
        return payActivity;
    }

    /**
     * The user pays: the store's signed purchase is consumed, written to the purchase log, verified
     * by the SDK server and delivered; the game hears code 0.
     */
    @Test
    public void paidPurchaseIsVerifiedLoggedAndDelivered() throws Exception {
        // Adding the purchase to the server's paid list lets its receipt check succeed.
        server.paidPurchases.add(store.payNextPurchase());
        TalsaRenGooglePlayV3Activity payActivity = payAtStore();
        assertEquals(Integer.valueOf(0), payCode);
        // The log file name comes from PurchaseLogger, so the test follows it instead of fixing a
        // path.
        File log = new File(activity.getFilesDir(), PurchaseLogger.getLogFileName(activity).toString());
        assertTrue(PurchaseLogger.readFile(activity, log).contains("orderId:GPA.0000-1 ;"));
        assertTrue(payActivity.isFinishing());
        // The paid purchase also reaches Tapjoy's purchase tracking.
        assertTrue(ShadowLog.getLogsForTag("Tapjoy").stream().anyMatch(l -> l.msg.startsWith("trackPurchase")));
    }

    /** A purchase the SDK server cannot confirm as paid (receipt check fails) is not delivered. */
    @Test
    public void unconfirmedReceiptIsNotDelivered() throws Exception {
        // Paid at the store but not added to the server's paid list.
        store.payNextPurchase();
        payAtStore();
        assertEquals(Integer.valueOf(1), payCode);
        // The server's failure message is passed to the game verbatim.
        assertEquals("验证票据失败", payMessage);
    }

    /** The store takes no payment: the game hears code 1 and nothing is provisioned or logged. */
    @Test
    public void unpaidPurchaseIsRefused() throws Exception {
        // Nothing is paid at the store, so the flow ends before any buy-screen result is fed back.
        TalsaRenGooglePlayV3Activity payActivity = pay();
        assertEquals(Integer.valueOf(1), payCode);
        assertTrue(payMessage, payMessage.contains("Unable to buy item"));
        // The user also sees the close-product failure toast.
        assertEquals(DialogStrings.getCloseProductFailText(activity), ShadowToast.getTextOfLatestToast());
        assertTrue(payActivity.isFinishing());
    }

    /**
     * An owned purchase whose signature the Play key does not verify is not consumed or sent for
     * provisioning; the flow goes on to the (refused) purchase instead.
     */
    @Test
    public void unsignedPurchaseIsNotDelivered() throws Exception {
        // The second argument is the signature, which the Play key does not verify.
        store.addPurchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.zenmelin.lrs\",\"productId\":\"gem_100\","
                + "\"purchaseState\":0,\"purchaseToken\":\"token-1\"}", "bm90IGEgc2lnbmF0dXJl");
        pay();
        assertEquals(Integer.valueOf(1), payCode);
        assertTrue(payMessage, payMessage.contains("Unable to buy item"));
    }
}
