/*
 * Opens the Act_Caller screen with a given name and phone number after the phone's call state
 * changes. The constructor builds a single intent holding both extras. onCallStateChanged posts
 * the shared showCaller runnable on the handler for the ringing and idle states, and showCaller
 * starts the screen and unregisters this listener.
 */
package com.Ixnedor.fakecall.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.Ixnedor.fakecall.Act_Caller;

public class FakeCallListener extends PhoneStateListener{
    Context context;
    Intent callIntent;
    /**
     * Created with no looper argument, so it runs showCaller on the looper of the thread that
     * builds this listener, which must have one.
     */
    Handler handler = new Handler();
    /**
     * Shows the screen once, then stops listening, so later call states don't show it again.
     */
    Runnable showCaller = new Runnable() {
        @Override
        public void run() {
            context.startActivity(callIntent);
            ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(FakeCallListener.this, PhoneStateListener.LISTEN_NONE);
        }
    };
    public FakeCallListener(Context context,String name,String phone){
        this.context = context;
        callIntent = new Intent(context, Act_Caller.class);
        callIntent.putExtra("name",name);
        callIntent.putExtra("phone",phone);

        // NEW_TASK lets a context that is not an activity start the screen; SINGLE_TOP reuses the
        // screen if it is already on top.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        switch (state)
        {
            case TelephonyManager.CALL_STATE_RINGING:
                try
                {
                    // Shows the screen 3000 ms later, without blocking the callback thread.
                    handler.postDelayed(showCaller, 3000);
                }catch (Exception e){
                    e.getLocalizedMessage();
                }
                break;
            // Android reports the current state as soon as listening begins, so idle can post the
            // screen before any call happens.
            case TelephonyManager.CALL_STATE_IDLE:
                handler.postDelayed(showCaller, 3000);

                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Toast.makeText(context, "Phone state Off hook", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }
}
