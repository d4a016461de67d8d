/*
 * Shows a request code built from the current user, venue, selected app and function, and unlocks
 * the operation once a matching unlock code is entered. The unlock code can be typed in or fetched
 * online in two phases. The first press of the online button sends the request, and later presses
 * read the answer back into the unlock field. The fields richiestaInviata and error are shared by
 * the click handlers, the background task and the XML parser, and they select the phase and report
 * the outcome. A correct code sets global flags in Costanti and closes the screen.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.GestioneAutorizzazioni;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.locali.Cash20CodiceAutorizzazione;
import meldanex.com.age_gamenet_cash.data.parameters.ClsGateway;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ActivityCodiceAutorizzazione extends AppCompatActivity
{
    public static final String EXTRA_KEY="AUTH_VALUES";
    /**
     * Read in onCreate with a default of 0, so a caller that passes no amount or function gets 0
     * in both.
     */
    public static final String EXTRA_IMPORTO="AUTH_VALUES_IMPORTO";
    public static final String EXTRA_FUNZIONE="AUTH_VALUES_FUNZIONE";

    private EditText editCodiceRichiesta;
    private EditText editCodiceSblocco;
    private EditText editImporto;
    private Button btnOnline;
    private Button btnUsaCodice;
    private Button btnCancel;
    /**
     * Written by parseXmlLocaliList and read by onPostExecute right after parsing. It is true when
     * the response has an ERRORE node or could not be parsed.
     */
    private boolean error=false;
    private int funzione;
    private Cash20CodiceAutorizzazione codAuth;
    private double importo;
    private Context context;
    /**
     * Stays false until the first online request returns without error. It then switches the task
     * from codeAsk to codeRead, changes the progress message and lets the parser read SC.
     */
    private boolean richiestaInviata=false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codice_autorizzazione);
        //reset valore di salvataggio dello stato di autorizzazione
        Costanti.canSaveAuth=false;
        editCodiceRichiesta= findViewById(R.id.editCodiceRichiesta);
        editCodiceSblocco= findViewById(R.id.editCodiceSblocco);
        editImporto=findViewById(R.id.editImporto);
        btnOnline= findViewById(R.id.btnOnlineRequest);
        btnUsaCodice=findViewById(R.id.btnSalva);
        btnCancel=findViewById(R.id.btnCancel);
        context=this;

        importo=getIntent().getDoubleExtra(EXTRA_IMPORTO,0);
        funzione=getIntent().getIntExtra(EXTRA_FUNZIONE,0);

        this.codAuth=new Cash20CodiceAutorizzazione();
        // Long.parseLong throws if curUtente.id is not a numeric string, so a numeric user id is
        // required before this screen opens.
        String codiceRichiesta=this.codAuth.createCustomerCode(Long.parseLong(Costanti.curUtente.id),
                Costanti.curLocale.IdDb,Costanti.authAppSelected,funzione);
        editCodiceRichiesta.setText(codiceRichiesta);
        editImporto.setText(String.valueOf(importo));
        btnOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ClsLocalSetting ls=new ClsLocalSetting();
                ClsGateway gw=ls.GetDefaultGw(context);
                // An empty url means no default gateway is set, so the user is alerted and no task
                // is started.
                if(gw.url.equals(""))
                {
                    utility.GetAlert(context,"Attenzione ","Non è stato selezionato il moneygate di default");
                    return;
                }
                String operatore=Costanti.curUtente.remoteId;
                String operatorePwd=Costanti.curUtente.remotePWD;
                // gw.url is joined as is, so it must end with a path separator for the service
                // path to form correctly.
                String url=gw.url+"moneygate/cash20.asmx";
                String sk=gw.SK;
                // The argument order must match the indices 0 to 3 read in doInBackground.
                new AsyncExecute().execute(url,sk,operatore,operatorePwd);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        btnUsaCodice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String uzki=editCodiceSblocco.getText().toString();
                // The typed value goes into shortCode before createCode and verifyShortCode run on
                // the same object, and the request code is read from the field.
                codAuth.shortCode=uzki;
                codAuth.createCode(editCodiceRichiesta.getText().toString(),importo);
                if(codAuth.verifyShortCode())
                {
                    Toast.makeText(ActivityCodiceAutorizzazione.this, "Codice corretto", Toast.LENGTH_SHORT).show();
                    // These flags tell the code that resumes after finish() that a valid
                    // authorization was given.
                    Costanti.canSaveAuth=true;
                    Costanti.resumedByAuth=true;//indico qui che la pausa è scaturita da un auth
                    finish();
                }
                else{
                    Toast.makeText(ActivityCodiceAutorizzazione.this, "Il codice inserito è errato", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //esegue il parsing dell'xml
    public String parseXmlLocaliList(String xml)
    {
        // Returned when the response has neither an ERRORE node nor, in the read phase, an SC
        // node, and also on any parsing exception.
        String retVal="Nessun risultato gestito";
        error=false;
        DocumentBuilderFactory dbFactory=null;
        DocumentBuilder dBuilder=null;
        try
        {
            dbFactory = DocumentBuilderFactory.newInstance();
            //salvo una copia in locale.
            File TEMP_CACHE_FILE= SdkTarget30.getFile(SdkTarget30.TEMP_CACHE_FILE);
            FileWriter fw=
                    new FileWriter(TEMP_CACHE_FILE);
            fw.write(xml);
            fw.close();
            //ora leggo da file TEMP_CACHE_FILE
            dBuilder=dbFactory.newDocumentBuilder();
            Document doc=dBuilder.parse(TEMP_CACHE_FILE);
            doc.getDocumentElement().normalize();
            TEMP_CACHE_FILE.delete();
            NodeList nodelist=doc.getElementsByTagName("ERRORE");
            // Only the first ERRORE node counts. Its text becomes the result.
            if(nodelist.item(0)!=null)
            {
                retVal=nodelist.item(0).getTextContent();
                error=true;
            }
            // In the read phase an SC value replaces any error text as the result, but error stays
            // true. For example, a response with ERRORE "x" and no SC yields "x".
            if(richiestaInviata)//se ho inviato la richiesta
            {
                nodelist=doc.getElementsByTagName("SC");
                if(nodelist.item(0)!=null)
                    retVal=nodelist.item(0).getTextContent();
            }

            return retVal;

        }
        catch (ParserConfigurationException pce) {
            System.out.println(pce.getMessage());
            error=true;
            return retVal;

        }
        catch (SAXException se) {
            System.out.println(se.getMessage());
            error=true;
            return retVal;
        } catch (IOException e) {
            System.out.println(e.getMessage());
            error=true;
            return retVal;
        }
    }
    /**
     * Takes the url, security key, operator and password, and returns the raw service response
     * string.
     */
    private class AsyncExecute extends AsyncTask <String,Void,String>
    {
        ProgressDialog dialog;


        @Override
        protected void onPreExecute()
        {
            dialog=new ProgressDialog(context);
            String msg="Invio richiesta in corso";
            // The message tells the user which phase is running: sending the request or waiting
            // for the authorization.
            if(richiestaInviata==true)
            {
                msg="Attendere autorizzazione";
            }
            dialog.setMessage(msg);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            String url=strings[0];
            String sk=strings[1];
            String operatore=strings[2];
            String operatorePwd=strings[3];
            String retVal="";
            GestioneAutorizzazioni ga=new GestioneAutorizzazioni();
            ga.url=url;
            // The phase is fixed when the task starts, because richiestaInviata only changes in
            // onPostExecute.
            if(!richiestaInviata)
            {
                retVal=ga.codeAsk(operatore,operatorePwd,sk,
                        editCodiceRichiesta.getText().toString(),String.valueOf(importo));
            }
            else{
                retVal=ga.codeRead(operatore,operatorePwd,sk,
                        editCodiceRichiesta.getText().toString());
            }
            return retVal;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            if(dialog!=null)
            {
                dialog.dismiss();
                dialog=null;
            }
            if(richiestaInviata)//se la richiesta è stata inviata
            {
                // In the read phase the parsed text goes straight into the unlock field, whether
                // it is a code or an error message.
                String codiceLetto=parseXmlLocaliList(s);
                editCodiceSblocco.setText(codiceLetto);
            }
            else{
                String ris=ActivityCodiceAutorizzazione.this.parseXmlLocaliList(s);
                // Only an error-free first response moves to the read phase and relabels the
                // button. Otherwise the error text is shown and the next press resends the
                // request.
                if(error==false)
                {
                    btnOnline.setText("Leggi codice online");
                    richiestaInviata=true;
                    Toast.makeText(context, "Richiesta inviata!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    utility.GetAlert(context,"ATTENZIONE",ris);
                }
            }

        }
    }

}
