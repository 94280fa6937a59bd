/*
 * Each broadcast it receives registers the CallManager singleton with the telephony service for
 * call-state changes, and onDestroy clears that listener. The telephony field is stored in
 * onReceive so onDestroy can reach it.
 */
package com.tallalio.audio.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tallalio.audio.service.helper.CallManager;

public class CallStateBroadcast extends BroadcastReceiver {

    TelephonyManager telephony;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            telephony = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
            telephony.listen(CallManager.getInstance(), PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        try {
            // onDestroy is not a BroadcastReceiver callback, so it runs only when other code calls
            // it on this instance. If onReceive has not run on it, telephony is null and the
            // exception is printed.
            telephony.listen(null, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
