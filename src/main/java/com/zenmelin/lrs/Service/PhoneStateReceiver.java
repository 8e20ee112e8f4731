/*
 * Logs call broadcasts. For any broadcast other than an outgoing call, it also registers a
 * call-state listener with the TelephonyManager. The listener is created once per receiver
 * instance and is passed to listen each time such a broadcast arrives. Its callback logs the new
 * state and hands ringing, off-hook and idle to the matching private hooks.
 */
package com.zenmelin.lrs.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenmelin.wolf.common.util.Logger;

public class PhoneStateReceiver extends BroadcastReceiver {
    private static final String TAG = PhoneStateReceiver.class.getSimpleName();

    /**
     * One listener per receiver instance, and listen is given this same object on every qualifying
     * broadcast.
     */
    private PhoneStateListener listener = new CallStateListener();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A broadcast with no action cannot be classified, so it is ignored.
        if (action == null) {
            return;
        }

        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {// 去电
            Logger.debugWithTag(TAG, "new outgoing call is processing");

        } else {// 来电
            Logger.debugWithTag(TAG, "the phone state is changed");

            if (listener != null) {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephony != null) {
                    // LISTEN_CALL_STATE limits the listener to call-state changes, which arrive in
                    // onCallStateChanged below.
                    telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        }
    }

    /**
     * Static, so it holds no reference to the receiver; the only outer member it uses is the
     * static TAG.
     */
    private static class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: // 来电
                    Logger.debugWithTag(TAG, "the phone state is changed : CALL_STATE_RINGING(来电)");
                    this.onRinging();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 接听
                    Logger.debugWithTag(TAG, "the phone state is changed : CALL_STATE_OFFHOOK(接听)");
                    this.onOffhook();
                    break;
                case TelephonyManager.CALL_STATE_IDLE: // 未接听（挂断）
                    Logger.debugWithTag(TAG, "the phone state is changed : CALL_STATE_IDLE(挂断)");
                    this.onIdle();
                    break;
                // Any other state value is ignored without logging.
                default:
                    break;
            }
        }

        private void onRinging() {

        }

        private void onOffhook() {

        }

        private void onIdle() {

        }
    }
}
