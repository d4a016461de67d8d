/*
 * Displays an HTML receipt taken from the launching intent and captures a hand-drawn signature on
 * PadFirma. On send it checks that a default gateway is set, encodes the signature bitmap as
 * Base64 PNG, and posts it together with the same HTML from a background thread. The outcome is
 * then shown as a toast and the screen closes, both on the UI thread. The html field and
 * PadFirma.firma are the data shared by the display, the pad and the sending step.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.SendPdf;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.parameters.ClsGateway;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

/**
 * Shows the receipt (extra HTML_TEMPLATE), takes the customer's signature and sends both through
 * SendPdf to the default moneygate, which mails them to the locale.
 */
public class SignatureNewActivity extends Activity implements View.OnClickListener {
    private String html;
    private PadFirma pad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_new);
        html = getIntent().getStringExtra("HTML_TEMPLATE");
        ((WebView) findViewById(R.id.webRicevuta)).loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        pad = (PadFirma) findViewById(R.id.padFirma);
        findViewById(R.id.buttonCancellaFirma).setOnClickListener(this);
        findViewById(R.id.buttonInviaFirma).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonCancellaFirma) {
            pad.cancella();
            return;
        }
        final ClsGateway gw = Costanti.LocalSetting.GetDefaultGw(this);
        // Without a gateway URL nothing is encoded or sent, and the screen stays open.
        if (gw.url.equals("")) {
            utility.GetAlert(this, "Attenzione ", "Non è stato selezionato il moneygate di default");
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. firma holds committed strokes
        // only, so a stroke still in progress is not included.
        pad.firma.compress(Bitmap.CompressFormat.PNG, 100, png);
        final String immagine = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // Disabling the button blocks a second send while the thread runs. It is never re-enabled,
        // because the screen finishes on either outcome.
        v.setEnabled(false);
        // The network call runs off the main thread, where Android forbids it. The result comes
        // back through runOnUiThread for the toast and finish.
        new Thread() {
            @Override
            public void run() {
                SendPdf invio = new SendPdf();
                invio.url = gw.url + "moneygate/service.asmx";
                final String esito = invio.send(html, immagine, Costanti.curUtente.remoteId, Costanti.curUtente.remotePWD, gw.SK);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success means a non-null reply with no <ERRORE tag; any other reply
                        // counts as a failure.
                        boolean ok = esito != null && !esito.contains("<ERRORE");
                        Toast.makeText(getApplicationContext(), ok ? "Documento inviato" : "Invio non riuscito", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }.start();
    }

    /**
     * Draws the finger's path on a white bitmap.
     */
    public static class PadFirma extends View {
        private final Paint tratto = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private Canvas tela;
        /**
         * Package-visible so that the activity can compress it. It stays null until the view is
         * given its first size.
         */
        Bitmap firma;

        public PadFirma(Context context, AttributeSet attrs) {
            super(context, attrs);
            tratto.setColor(Color.BLACK);
            tratto.setStyle(Paint.Style.STROKE);
            tratto.setStrokeWidth(5);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Recreated on every size change, so a resize or rotation discards the signature drawn
            // so far.
            firma = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            tela = new Canvas(firma);
            cancella();
        }

        void cancella() {
            firma.eraseColor(Color.WHITE);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(firma, 0, 0, null);
            // The live path is drawn over the bitmap so the stroke in progress shows before it is
            // committed.
            canvas.drawPath(path, tratto);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every action other than DOWN, MOVE and UP included, extends the path to the touch
            // point.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                path.moveTo(event.getX(), event.getY());
            else
                path.lineTo(event.getX(), event.getY());
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // On UP the stroke is drawn into the bitmap and the path cleared, so firma alone
                // holds the finished signature.
                tela.drawPath(path, tratto);
                path.reset();
            }
            invalidate();
            // Returning true keeps the MOVE and UP events of the gesture coming to this view.
            return true;
        }
    }
}
