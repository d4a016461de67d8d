/*
 * Login screen. The users already loaded into the static Costanti.utenti fill a spinner by code,
 * and a matching PIN opens MainMenu. onCreate shows the app version, shows any pending error
 * message from Costanti, preselects the user stored in Costanti.EsaAut, and wires the reset, tools
 * and store-update buttons. doLogin runs from the login button or the Enter key in the PIN field.
 * It sets Costanti.curUtente and saves the esattore data, then compares the PIN.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.data.ClsLogItem;
import meldanex.com.age_gamenet_cash.data.parameters.ColUtenti;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.slf4j.LoggerFactory;

public class Login extends AppCompatActivity implements View.OnClickListener, View.OnKeyListener
{

    private TextView currentDate;
    private TextView currentVersion;
    private Button btnLiveUpdate;
    private Button enter;
    private TextView messaggioErrore;
    private Spinner SpinnerUte;
    private Context context;
    private String Version;
    private EditText pintext;
    /**
     * Set when no users are loaded. doLogin then shows a load error, and ValorizzaCombo skips the
     * preselection.
     */
    private boolean isEmpty = false;
    private boolean AutoEmpty = false;
    private final String BASIC_COPYRIGHT = "2016 Copyright Sample Labs - ver: ";
    ClsLocalSetting settings;
    /**
     * Read once when the activity is constructed. doLogin and ValorizzaCombo use this reference,
     * while onCreate reads Costanti.utenti again into a local.
     */
    ColUtenti utente = Costanti.utenti;
    private Button btnReset;
    private Button btnTools;
    private ArrayList<String> datiUte;
    private String data;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        this.context = this;
        this.currentVersion = (TextView) findViewById(R.id.txtVersion);
        this.btnReset = (Button) findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent mainActivity = new Intent(getApplicationContext(), CheckLicenseActivity.class);
                // CLEAR_TOP together with finish removes this login screen from the back stack.
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainActivity);
                finish();
            }
        });

        this.btnTools = (Button) findViewById(R.id.btnTools);
        btnTools.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent tools = new Intent(context, Tools.class);
                startActivity(tools);
            }
        });
        this.btnLiveUpdate = (Button) findViewById(R.id.btnLiveUpdate);
        btnLiveUpdate.setOnClickListener(this);
        this.SpinnerUte = (Spinner) findViewById(R.id.spinnerEsattore);
        this.enter = (Button) findViewById(R.id.btnLogin);
        settings = new ClsLocalSetting();
        if(Costanti.showErrorMessage)
        {
            utility.GetAlert(this, "Attenzione", Costanti.lastMessageError);
        }
        // Only the first activity to get here is stored as mainContext. Later logins leave it
        // unchanged.
        if(Costanti.mainContext == null)
        {
            Costanti.mainContext = this;
        }
        pintext = (EditText) findViewById(R.id.editPinEsattore);
        pintext.setOnKeyListener(this);
        pintext.requestFocus();
        datiUte = new ArrayList<>();
        try
        {
            String ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            this.Version = ver;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        if (!this.Version.equals(""))
        {
            this.currentVersion.setText(BASIC_COPYRIGHT + this.Version);
        }
        else
        {
            this.currentVersion.setText(BASIC_COPYRIGHT + "Codice versione non disponibile");
        }

        LoggerFactory.getLogger(Introduzione.class);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
        // The current date is formatted as year-month-day, for example "2020-01-31".
        data = ft.format(calendar.getTime());

        ColUtenti utenti = Costanti.utenti;
        // Users are stored under the keys "U1" to "Un", so spinner position i maps to key "U" + (i
        // + 1). For example, with three users position 2 is "U3". doLogin relies on this same
        // mapping.
        if (utenti == null || utenti.mUtenti.size() <= 0 || utenti.mUtenti == null)
        {
            isEmpty = true;
        }
        else
        {
            for (int i = 0; i < utenti.mUtenti.size(); i++)
            {
                datiUte.add(utenti.mUtenti.get("U" + (i + 1)).Code);
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, datiUte);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            SpinnerUte.setAdapter(dataAdapter);
        }
        ValorizzaCombo();
        enter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnLiveUpdate)
        {
            String PACKAGE_NAME = this.getPackageName();
            Intent intent;
            try
            {
                // The store app is tried through the market URI first. If no activity can handle
                // it, the browser page is opened instead.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe)
            {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME));
                startActivity(intent);
            }
        }

        if (v.getId() == R.id.btnLogin)
        {
            doLogin();
        }
    }

    private void doLogin()
    {
        if (!isEmpty)
        {
            int i = SpinnerUte.getSelectedItemPosition();
            // This is the same position-to-key mapping that onCreate used to fill the spinner.
            String pin = utente.mUtenti.get("U" + (i + 1)).pin;
            Costanti.curUtente = utente.mUtenti.get("U" + (i + 1));
            // These steps run before the PIN comparison, so curUtente, the fondo cassa message and
            // the saved esattore data are all set even when the PIN is wrong.
            Costanti.msgBoxString = utility.doCreazioneFondoCassa(this);

            SaveFiles.SaveEsattoreAndAutomezzo(Costanti.curUtente.id, "0", "0", "0", Version);
            // The text must match the stored pin exactly, with no trimming.
            if (pin.equals(pintext.getText().toString()))
            {
                new ClsLogItem("Avvio", "Effettuato il Login", "G");
                Intent menu = new Intent(this, MainMenu.class);
                startActivity(menu);
            }
            else
            {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage("il pin inserito non è valido \n Riprovare");
                alertDialog.show();
            }
        }
        else
        {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage("Errore nel caricamento dei dati");
            alertDialog.show();
        }
    }

    public void ValorizzaCombo()
    {
        // Only the part before the first "|" is used, as a user id. For example, "7|x" looks up
        // the spinner position of id "7".
        if (Costanti.EsaAut.contains("|") == true)
        {
            String[] EsaurimentoValori = Costanti.EsaAut.split("\\|");

            // This runs only when users were loaded, so the spinner has an adapter to select from.
            if (!isEmpty == true)
            {
                int index = utente.GetPositionById(EsaurimentoValori[0]);
                SpinnerUte.setSelection(index);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back asks for confirmation, and only SI closes the login screen.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Attenzione...");
        adb.setMessage("Sei sicuro di uscire? ");
        adb.setPositiveButton("SI", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });

        adb.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog alert = adb.create();
        alert.show();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Login fires on release of the Enter key. Returning false lets the key event continue to
        // be handled normally.
        if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
        {
            doLogin();
        }
        return false;
    }
}
