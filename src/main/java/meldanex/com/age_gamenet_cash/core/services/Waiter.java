/*
 * Runs an idle watchdog thread that checks every 30 seconds how long ago touch last stamped
 * lastUsed. Once that time exceeds period, it broadcasts the Receiver action inside this package
 * and ends. Other threads call the synchronized methods to record activity, stop the loop or
 * change the limit.
 */
package meldanex.com.age_gamenet_cash.core.services;

import android.content.Context;
import android.content.Intent;

public class Waiter extends Thread
{
    private static final String TAG = Waiter.class.getCanonicalName();
    private long lastUsed;
    private Context context;
    private long period;
    private boolean stop;

    public Waiter (Context appContext, long period)
    {
        context = appContext;
        this.period = period;
        stop = false;
    }

    @Override
    public void run()
    {
        touch();

         do
         {
             long now = System.currentTimeMillis();

             // The time is measured before the 30-second sleep and acted on after it, so with a
             // 60000 ms period the broadcast usually goes out about 90 s after the last touch.
             long elapsedTime = now - lastUsed;

             try
             {
                 sleep(30 * 1000);
             }
             catch (InterruptedException e)
             {
                 System.out.println(e.getMessage());
             }

             if (elapsedTime > period)
             {
                 // session idle: notify the receiver that closes the application
                 Intent intent = new Intent();
                 intent.setAction(Receiver.ACTION_RECEIVER);
                 // Limited to this app, so the manifest Receiver gets it on API 26+ as well.
                 intent.setPackage(context.getPackageName());
                 context.sendBroadcast(intent);
                 stop = true;
             }

         } while (!stop);
    }

    public synchronized void touch()
    {
        lastUsed = System.currentTimeMillis();
    }

    public synchronized void forceInterrupt()
    {
         interrupt();
    }

    public synchronized void mStop()
    {
        stop = true;
    }

    public synchronized void setPeriod(long periodo)
    {
        period = periodo;
    }
}
