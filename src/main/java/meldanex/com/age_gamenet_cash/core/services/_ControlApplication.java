package meldanex.com.age_gamenet_cash.core.services;

import android.app.Application;

/**
 * Starts the idle watchdog once per process; callers use touch() on user activity to reset it.
 */
public class _ControlApplication extends Application
{
    private static final String TAG = _ControlApplication.class.getCanonicalName();
    private static final int minutes = 1;
    private Waiter waiter;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // 1 * 60 * 1000 = 60000 ms of inactivity before the idle broadcast.
        waiter = new Waiter(this, minutes * 60 * 1000);
        waiter.start();
    }

    public void touch()
    {
        waiter.touch();
    }
}
