/*
 * Lists the venues offered by the remote service and downloads the one the user taps. onItemClick
 * reads the default gateway, shows a blocking progress dialog and asks RefreshLocalInfo to fetch
 * the venue by key using the current user's remote credentials. addLocale_RunAfterThread takes the
 * result. On success it writes the JSON to the refresh file, reloads it through SaveFiles, adds
 * the venue to the stored venues and closes the screen. On error or a failed write, it dismisses
 * the dialog on the main thread and shows a message.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.Graphics.AdapterLocali;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.RefreshLocalInfo;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.parameters.ClsGateway;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.DoubleListItems;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

public class LocaliListWs extends Activity implements AdapterView.OnItemClickListener
{
    private ListView localiListws;
    private ArrayList<DoubleListItems> items;
    private AdapterLocali adapter;
    private Writer writer;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run there. The error paths
     * use it to dismiss the dialog and show alerts.
     */
    private Handler mHandler;
    private ProgressDialog progressDialog;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locali_list_ws);
        this.localiListws = (ListView) findViewById(R.id.listaLocaliWs);
        this.items = GetLists.getLocaliListWs();
        this.adapter = new AdapterLocali(this, this.items, "INC");

        this.localiListws.setAdapter(this.adapter);
        this.localiListws.setOnItemClickListener(this);

        this.mHandler = new Handler();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Download locale in corso");
        // Not cancelable, so it stays on screen until one of the result paths dismisses it.
        progressDialog.setCancelable(false);
        // Kept for the Runnables below, where "this" would refer to the Runnable and not the
        // activity.
        context = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        final String key = this.items.get(position).getKey();
        RefreshLocalInfo refreshLocalInfo = new RefreshLocalInfo(this);
        ClsGateway gateway = new ClsLocalSetting().GetDefaultGw(this);
        // An empty url means no default gateway is set. The user is warned, and neither the dialog
        // nor the download starts.
        if(gateway.url.equals(""))
        {
            utility.GetAlert(this, "Attenzione ", "Non e' stato selezionato il moneygate di default");
        }
        else
        {
            progressDialog.show();
            refreshLocalInfo.url = gateway.url + "moneygate/service.asmx";

            refreshLocalInfo.downloadNewLocale(Costanti.curUtente.remoteId,
                    Costanti.curUtente.remotePWD, key, gateway.SK);
        }
    }

    public void addLocale_RunAfterThread(final String jsonLocale, final boolean error)
    {
        // When error is true, jsonLocale holds the message text that is shown to the user instead
        // of JSON.
        if(!error)
        {
            try
            {
                File fileld = SdkTarget30.getFile(SdkTarget30.LOCAL_REFRESH_FILE);
                writer = new BufferedWriter(new FileWriter(fileld));
                writer.write(jsonLocale);
                // The writer must be closed before LoadById(true) reads the venue back from this
                // same file.
                writer.close();
                ClsLocale locale = SaveFiles.LoadById(true);
                // The same loaded venue is added both as a stored venue and to the venue list.
                SaveFiles.addLocale(locale);
                SaveFiles.addLocaleList(locale);
                progressDialog.dismiss();
                finish();
            }
            catch(IOException e)
            {
                // Reached if the file cannot be created or written. The venue is then not added,
                // and the screen stays open.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressDialog.dismiss();
                        utility.GetAlert(context, "ATTENZIONE", "ERRORE DURANTE LA GENERAZIONE DEL FILE");
                    }
                });
            }
        }
        else
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    progressDialog.dismiss();
                    utility.GetAlert(context, "ATTENZIONE", jsonLocale);
                }
            });

        }
    }
}
