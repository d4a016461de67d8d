/*
 * Runs the local gateway server on a free loopback port over a temporary copy of its sample data,
 * and sends plain HTTP through it by setting the JVM proxy properties. avvia() must come before
 * everything else, and ferma() undoes it. carica() combines DatiProva's files with the running
 * server to reach a logged-in state; attendi, messaggio and salvati let tests wait for and inspect
 * the results. All fields are static, so only one server exists at a time.
 */
package meldanex.com.age_gamenet_cash;

import meldanex.com.age_gamenet_cash.Activities.Introduzione;
import meldanex.com.age_gamenet_cash.Activities.Login;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;

import android.widget.EditText;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import gateway.ServerGateway;

/**
 * The stand-in gateway (stubs/gateway) on a free loopback port, over a copy of its sample data (users mario/pw7 and
 * luigi/pw8 with SiteKey SK1, as in DatiProva), with the JVM HTTP proxy pointed at it for the hosts the code names
 * (OTP service, licence server). avvia() in @Before, ferma() in @After.
 */
public class GatewayProva {
    public static ServerGateway server;
    public static File dati;
    public static String url;

    public static void avvia() throws Exception {
        // Working on a temporary copy leaves the sample data unchanged across runs while the
        // server stores files.
        dati = Files.createTempDirectory("gateway").toFile();
        FileUtils.copyDirectory(new File("stubs/gateway/dati"), dati);
        // Port 0 lets the system choose a free port. porta() reports the port actually bound,
        // which both the URL and the proxy use.
        server = new ServerGateway(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), dati);
        url = "http://127.0.0.1:" + server.porta() + "/";
        // With the proxy set to this server, plain HTTP requests to any host reach it. Only the
        // http properties are set, not the https ones.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.porta()));
    }

    public static void ferma() {
        // The proxy settings are cleared before the server stops, so later tests do not send
        // traffic to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.ferma();
        FileUtils.deleteQuietly(dati);
    }

    /** The route of DatiProva with its gateway at this server, loaded as the app starts, MARIO logged in (PIN 1234), gateway 1 default. */
    public static void carica() throws Exception {
        DatiProva.prepara();
        DatiProva.scrivi();
        // DATA is rewritten with this server's URL in place of GATEWAY, replacing the DATA_FILE
        // that scrivi() has just written.
        DatiProva.scrivi(SdkTarget30.DATA_FILE, DatiProva.DATA.replace(DatiProva.GATEWAY, url));
        Robolectric.buildActivity(Introduzione.class).setup();
        // Login is built from the intent Introduzione started, so it receives the same extras.
        Login login = Robolectric.buildActivity(Login.class, DatiProva.attendiAvvio()).setup().get();
        ((EditText) login.findViewById(R.id.editPinEsattore)).setText("1234");
        login.findViewById(R.id.btnLogin).performClick();
        // This wait lets the login work finish and start its next screen before the default
        // gateway is set.
        DatiProva.attendiAvvio();
        new ClsLocalSetting().SetDefaultGw(RuntimeEnvironment.getApplication(), 1);
    }

    /** Runs the main looper until the condition holds (the app's worker threads post back to it), or 10 s pass. */
    public static boolean attendi(BooleanSupplier condizione) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condizione.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The message of the latest alert (ProgressDialog is one too), or "". */
    public static String messaggio() {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : String.valueOf(org.robolectric.Shadows.shadowOf(d).getMessage());
    }

    /** The files the server stored in that folder of its data. */
    public static File[] salvati(String cartella) {
        File[] f = new File(dati, cartella).listFiles();
        // listFiles returns null when the folder does not exist. An empty array is returned
        // instead, so tests can assert a length of zero.
        return f == null ? new File[0] : f;
    }
}
