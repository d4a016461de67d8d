/*
 * Closes the application when the idle-session broadcast arrives, by passing the received context
 * to ExitActivity.exitApplication.
 */
package meldanex.com.age_gamenet_cash.core.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver extends BroadcastReceiver
{
    /**
     * Waiter puts this same action on its idle broadcast.
     */
    public static final String ACTION_RECEIVER = "com.meldanex.age_gamenet_cash.session_idle";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ExitActivity.exitApplication(context);
    }
}
