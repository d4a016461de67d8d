/*
 * Starts the idle watchdog when the application process is created and feeds it user activity.
 * Each resumed activity gets its Window.Callback wrapped in a dynamic proxy. The proxy stamps the
 * watchdog on input events and forwards every call to the original callback. onTerminate ends the
 * thread by setting its stop flag and then interrupting its sleep.
 */
package meldanex.com.age_gamenet_cash.core.services;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Window;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

public class _ControlApplication extends Application
{
    private static final String TAG = _ControlApplication.class.getCanonicalName();
    private static final int minutes = 1;
    private Waiter waiter;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // With minutes at 1, the idle limit is 60000 ms.
        waiter = new Waiter(this, minutes * 60 * 1000);
        waiter.start();

        // Every touch or key on a screen of the app passes through its Window.Callback, which calls touch().
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                final Window.Callback cb = activity.getWindow().getCallback();
                // A callback that is already a proxy class is left alone, so resuming the same
                // activity again does not stack wrappers.
                if (Proxy.isProxyClass(cb.getClass())) return;
                activity.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(getClassLoader(), new Class[]{Window.Callback.class}, (p, m, args) -> {
                    if (m.getName().matches("dispatch(Touch|Key|KeyShortcut|Trackball|GenericMotion)Event")) touch();
                    // Unwrapping rethrows the callback's own exception rather than the reflective
                    // wrapper.
                    try { return m.invoke(cb, args); } catch (InvocationTargetException e) { throw e.getCause(); }
                }));
            }
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    /**
     * Called only in emulated process environments (here, Robolectric after each test): ends the watchdog.
     */
    @Override
    public void onTerminate()
    {
        // The flag is set before the interrupt so that the woken loop sees it and exits.
        waiter.mStop();
        waiter.forceInterrupt();
        super.onTerminate();
    }

    public void touch()
    {
        waiter.touch();
    }
}
