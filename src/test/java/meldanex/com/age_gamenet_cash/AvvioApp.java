/*
 * Drives the app under Robolectric from its package's launch intent through every activity it
 * starts, granting each new permission request, until twenty passes in a row start nothing. Each
 * pass builds the pending activity with setup(), grants and reports its last requested
 * permissions, idles the main looper so posted work runs, then asks the shadow application for the
 * next started intent. The last activity reached is walked for visible text, and its decor view is
 * drawn into a bitmap saved as a PNG.
 */
package meldanex.com.age_gamenet_cash;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric from its launcher activity, as a device would: the permissions the app asks
 * for are allowed as a user would tap "allow", every activity the app starts is started in turn, until the app
 * rests. Then it prints the visible text of the screen reached and writes its picture to target/avvio.png.
 * Run with: mvn -B test -Dtest=AvvioApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AvvioApp {

    @Test
    public void avvia() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = null;
        ShadowActivity.PermissionsRequest risposta = null;
        // quiet counts consecutive passes that started no activity. With the 250 ms sleep, roughly
        // five seconds without a new screen ends the loop.
        int quiet = 0;
        while (quiet < 20) {
            // An intent with no component, such as an implicit action, cannot be turned into a
            // class here. It is logged as leaving the app and dropped.
            if (next != null && next.getComponent() == null) {
                System.out.println("-> fuori dall'app: " + next);
                next = null;
            }
            if (next != null) {
                System.out.println("-> " + next.getComponent().getClassName());
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                next = null;
                // Each new activity resets the count, so every screen gets its own full waiting
                // window.
                quiet = 0;
            }
            ShadowActivity.PermissionsRequest req = shadowOf(current).getLastRequestedPermission();
            // getLastRequestedPermission keeps returning the same object until a new request is
            // made. Comparing it by identity with the one already answered stops the grant and
            // callback from running twice.
            if (req != null && req != risposta) {
                risposta = req;
                // The permissions are granted on the shadow application first, so the app's own
                // checks see them. Only then is the activity given the result, as the system would
                // deliver it.
                shadowOf(app).grantPermissions(req.requestedPermissions);
                int[] granted = new int[req.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                current.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
            }
            // Messages posted by background threads run only when the main looper is idled, and
            // that is where new activities may be started.
            ShadowLooper.idleMainLooper();
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                quiet++;
                Thread.sleep(250);
            }
        }
        System.out.println("Schermata: " + current.getClass().getSimpleName());
        StringBuilder testo = new StringBuilder();
        raccogliTesto(current.getWindow().getDecorView(), testo);
        System.out.print(testo);
        View root = current.getWindow().getDecorView();
        // Math.max(1, ...) keeps createBitmap from getting a zero size when the decor view was
        // never laid out.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is relative to the working directory. The target folder must already exist, or
        // FileOutputStream fails.
        File png = new File(System.getProperty("user.dir"), "target/avvio.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Immagine: " + png);
    }

    /**
     * Depth-first walk that appends the text of each non-empty TextView on its own line; buttons
     * and edit fields count, since they are TextViews. A view that is not VISIBLE is skipped
     * together with its whole subtree.
     */
    private static void raccogliTesto(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) raccogliTesto(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
