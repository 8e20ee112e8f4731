/*
 * Reports a purchase pay mark to the server: order details from the caller and identity values
 * from TalsaRen are packed into a Bundle, partly logged, and posted through TalsaRen.requestAsync
 * to TalsaRen.payMarkUrl.
 */
package com.iap.googleinapp.pay;

import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.ExceptionLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

//支付标记上报
public class PayMarkReporter {
    private static String TAG = "TalsaRenPurchasePayMark";

    /**
     * Posts the pay mark to TalsaRen.payMarkUrl and returns without waiting for a reply. The
     * outcome is only logged, and nothing is retried or reported back to the caller.
     */
    public static void sendPayMark(String pay_ext,String pay_amount,String pay_currency,String sever_id,String item) {
        Log.d(TAG, "TalsaRenPurchasePayMark begin.");
        //需要传递的参数
        Bundle nv = new Bundle();
        // These values are read from TalsaRen static fields at call time, so they must be set
        // before this runs or empty values are sent.
        nv.putString("uid",TalsaRen.userId);
        nv.putString("product_id", TalsaRen.productId);
        nv.putString("union_id", TalsaRen.unionId);
        nv.putString("child_union_id", TalsaRen.childUnionId);
        nv.putString("game_code", TalsaRen.gameCode);
        nv.putString("v", "Android2.0.2");
        nv.putString("sign", TalsaRen.userSign);
        //支付透传参数接口
        nv.putString("pay_ext", pay_ext);
        // The cid value "13" and the version literal "Android2.0.2" are the same values
        // PurchaseLogger writes into its records.
        nv.putString("udid2", TalsaRen.googleId);
        nv.putString("cid","13");
        //支付金额
        nv.putString("pay_amount",pay_amount);
        //支付货币种类
        nv.putString("pay_currency",pay_currency);
        nv.putString("server_id",sever_id);
        nv.putString("item",item);

        // Only identity fields and server_id are logged; pay_ext, amount, currency, item and udid2
        // are sent but not logged.
        Log.i(TAG,"uid:" + TalsaRen.userId);
        Log.i(TAG,"product_id:" + TalsaRen.productId);
        Log.i(TAG,"union_id:" + TalsaRen.unionId);
        Log.i(TAG,"child_union_id:" + TalsaRen.childUnionId);
        Log.i(TAG,"game_code:" + TalsaRen.gameCode);
        Log.i(TAG,"sdk:Android2.0.2");
        Log.i(TAG,"sign:" + TalsaRen.userSign);
        Log.i(TAG,"server_id:" + sever_id);

        try { //发起支付标记请求
            TalsaRen.requestAsync(TalsaRen.payMarkUrl, nv, "POST", new TalsaRen.RequestCallback() {
                @Override
                public void onSuccess(int responseCode, String message, String results) {
                    try {
                        // Success means the callback's responseCode equals 0; any other value,
                        // including 200, is logged as a failure.
                        if (responseCode == 0) {
                            Log.d(TAG, "TalsaRenPurchasePayMark successful.");
                        } else {
                            Log.d(TAG, "TalsaRenPurchasePayMark fail.");
                        }
                    } catch (Exception e) {
                        ExceptionLogger.logException(e);
                    }
                }

                @Override
                public void onIOException(IOException e) {
                    // Transport errors are only printed to the stack trace.
                    e.printStackTrace();
                }

                @Override
                public void onFileNotFound(FileNotFoundException e) {
                    e.printStackTrace();
                }

                @Override
                public void onMalformedUrl(MalformedURLException e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            // This catch covers only exceptions thrown while starting requestAsync, not ones
            // delivered to the callbacks.
            ExceptionLogger.logException(e);
        }
    }
}
