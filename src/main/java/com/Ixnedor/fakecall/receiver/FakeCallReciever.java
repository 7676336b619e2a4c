/*
 * Receives a broadcast carrying name and phone extras and registers a FakeCallListener built from
 * them for call-state changes.
 */
package com.Ixnedor.fakecall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.Ixnedor.fakecall.listener.FakeCallListener;

public class FakeCallReciever extends BroadcastReceiver{
    Context context;
    Intent intent;
    /**
     * Static so the listener stays referenced after onReceive returns; each broadcast replaces it,
     * and the replaced one stops listening.
     */
    static FakeCallListener listener;
    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        this.intent = intent;

        TelephonyManager phonemanager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);

        // Unregisters the previous listener first, so only one listener posts the screen.
        if (listener != null) {
            phonemanager.listen(listener, PhoneStateListener.LISTEN_NONE);
        }

        // getExtras() returns null for an intent with no extras, so the broadcast must carry a
        // bundle.
        listener = new FakeCallListener(this.context, this.intent.getExtras().getString("name"), this.intent.getExtras().getString("phone"));

        // Registering delivers the current state right away, which starts the listener's delay.
        phonemanager.listen(listener,PhoneStateListener.LISTEN_CALL_STATE);

    }
}
