package com.iap.googleinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.support.v4.app.FragmentActivity;

import com.android.vending.billing.BillingServiceStandIn;
import com.quavoto.update.DialogStrings;
import com.talsaren.android.SdkTesting;
import com.talsaren.android.TalsaRen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Purchase as SdkManager.pay starts it (TalsaRen.pay), against the Play billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GooglePlayPurchaseTest {
    private FragmentActivity activity;
    private BillingServiceStandIn store;
    private volatile Integer payCode;
    private volatile String payMessage;

    @Before
    public void setUp() throws Exception {
        activity = SdkTesting.activity();
        SdkTesting.reset(activity);
        SdkTesting.initAgreed(activity);
        SdkTesting.login(activity, true);

        store = new BillingServiceStandIn();
        store.addProduct("gem_100", "100 gems", 1200000000L, "KRW");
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
        TalsaRen.productId = "gem_100";
        TalsaRen.orderNo = "order-1";
        TalsaRen.serverId = "1";
        TalsaRen.pay(activity, new TalsaRen.AccountCallback() {
            public void onAccountResult(String type, int code, String message) {
                payMessage = message;
                payCode = code;
            }
        });
        Intent started = shadowOf(activity).getNextStartedActivity();
        TalsaRenGooglePlayV3Activity payActivity =
                Robolectric.buildActivity(TalsaRenGooglePlayV3Activity.class, started).create().get();
        SdkTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return payCode != null;
            }
        });
        return payActivity;
    }

    /** The store takes no payment: the game hears code 1 and nothing is provisioned or logged. */
    @Test
    public void unpaidPurchaseIsRefused() throws Exception {
        TalsaRenGooglePlayV3Activity payActivity = pay();
        assertEquals(Integer.valueOf(1), payCode);
        assertTrue(payMessage, payMessage.contains("Unable to buy item"));
        assertEquals(DialogStrings.getCloseProductFailText(activity), ShadowToast.getTextOfLatestToast());
        assertTrue(payActivity.isFinishing());
    }

    /**
     * An owned purchase whose signature the Play key does not verify is not consumed or sent for
     * provisioning; the flow goes on to the (refused) purchase instead.
     */
    @Test
    public void unsignedPurchaseIsNotDelivered() throws Exception {
        store.addPurchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.zenmelin.lrs\",\"productId\":\"gem_100\","
                + "\"purchaseState\":0,\"purchaseToken\":\"token-1\"}", "bm90IGEgc2lnbmF0dXJl");
        pay();
        assertEquals(Integer.valueOf(1), payCode);
        assertTrue(payMessage, payMessage.contains("Unable to buy item"));
    }
}
