/*
 * Builds and prints report documents for the current location from templates chosen in a list,
 * sending the text to a Bluetooth printer or, for the PDF menu item, handing the template's HTML
 * to a signature screen. onCreate works out the report type from the intent extras and loads the
 * matching template list. A click on a template loads it into Template and sets printItem, and
 * only then can the print button or menu items call PrintCreator. PrintCreator fills the template
 * through VbfStampa, writes a spool file and passes the text to sendTextToPrinter.
 * sendTextToPrinter, tryToConnect and the handler share the Global Bluetooth state, and they write
 * NumCopie copies once the link is connected.
 */
package meldanex.com.age_gamenet_cash.stampe;

import meldanex.com.age_gamenet_cash.Graphics.AdapterStampe;
import meldanex.com.age_gamenet_cash.Activities.SignatureNewActivity;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.Item.PrintItem;
import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.data.ClsLogItem;
import meldanex.com.age_gamenet_cash.data.parameters.ClsConcessionario;
import meldanex.com.age_gamenet_cash.data.parameters.ClsSocieta;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.stampe.printconnection.BTDevice;
import meldanex.com.age_gamenet_cash.stampe.printconnection.BluetoothPrint;
import meldanex.com.age_gamenet_cash.stampe.printconnection.BluetoothServiceManager;
import meldanex.com.age_gamenet_cash.stampe.printconnection.Global;
import meldanex.com.age_gamenet_cash.stampe.printconnection.ListBTDevices;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Stampa extends AppCompatActivity implements AdapterView.OnItemClickListener, NumberPicker.OnValueChangeListener,  View.OnClickListener
{


	/**
	 * Loaded in onItemClick together with printItem, so a non-null printItem means a template file
	 * has already been loaded here.
	 */
	private md_clsStampe Template;

	private ImageButton buttonFilter;
	private ListView Lista;
	private Button ButtonPrint;
	private TextView LblConcessionari;
	private TextView LblSocieta;
	private CheckBox CheckIncassati;
	private EditText EditNumCopie;
	private Spinner SpinnerConcessionari;
	private Spinner SpinnerSocieta;
	/**
	 * Set to true only when the checkbox is ticked at print time, and reset to false only in
	 * onItemClick, so it stays true for later prints until another template is clicked.
	 */
	private boolean soloAppIncassati;
	private AdapterStampe adapter;
	/**
	 * Kept as strings and parsed with Integer.parseInt in PrintCreator, which first turns null or
	 * empty into "0".
	 */
	private String IdConcessionario;
	private String IdSocieta;
	private Stampa context;
	/**
	 * Number of copies, read from EditNumCopie before each print; the handler and tryToConnect
	 * write the queued text this many times.
	 */
	private int NumCopie;
	/**
	 * From the PRINTALL extra; it picks the "all" variant of each report builder in PrintCreator,
	 * except for activities, which have a single builder.
	 */
	private boolean PrintAll = false;
	/**
	 * Report type code; it defaults to "INC" and selects both the template list in onCreate and
	 * the builder branch in PrintCreator.
	 */
	private String TipoStampa;
	private String tpMovimento = "";
	/**
	 * Templates shown in the list; onItemClick marks exactly one as selected by clearing every
	 * flag first.
	 */
	private ArrayList<PrintItem> item;

	private TextView printName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.stampa);
		getSupportActionBar().setTitle("");
		new ClsLogItem("Stampe","Aperta la funzione di stampa","G");
		
		context = this;
		// Turned back on each time the screen opens, so the pending-collection warning in onClick
		// can show once again.
		Costanti.Globalboolean = true;
		// Starts with all six category codes, so a print made without opening the filter dialog
		// covers every category.
		finalFilter = getCompleteCategory();
		buttonFilter = (ImageButton) findViewById(R.id.buttonFilter);
		Lista = (ListView) findViewById(R.id.ListaTemplate);
		
		LblConcessionari = (TextView) findViewById(R.id.TextConcessionario);
		LblSocieta = (TextView) findViewById(R.id.TextSocieta);
		
		SpinnerConcessionari = (Spinner) findViewById(R.id.SpinnerConcessionario);
		SpinnerSocieta = (Spinner) findViewById(R.id.SpinnerSocieta);
		
		ButtonPrint = (Button) findViewById(R.id.ButtonPrint);
		printName = (TextView) findViewById(R.id.printName);
		
		ButtonPrint.setOnClickListener(this);
		CheckIncassati = (CheckBox) findViewById(R.id.CheckSoloIncassati);
		
		EditNumCopie = (EditText)findViewById(R.id.EditNumCopie);

		// Starts at one copy; show() later writes only values from 1 to 10 into this field.
		EditNumCopie.setText("1");
		buttonFilter.setOnClickListener(this);

		EditNumCopie.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				show();
			}
		});


		// Only the printer model is read here, for the label; PrintCreator reads it again at each
		// print, so a model changed in between is used.
		SharedPreferences settings = getSharedPreferences("MyPref", 0);
		String nomeStampante = settings.getString("PrinterName", "ALTRO");
		printName.setText("Modello Stampante: "+nomeStampante);

		TipoStampa = "INC";
		
		// The type extra may be missing or empty, and then "INC" stays. With "MOV", TPMOV "V"
		// gives "VER" and "S" gives "NOT". Any other movement code leaves "MOV", which
		// GetTipoIndex maps to branch 0.
		if(getIntent().getExtras() !=null)
		{
			
			String tipoStampaTemp = getIntent().getExtras().getString(getPackageName() + ".TPSTA");
			PrintAll = getIntent().getExtras().getBoolean(getPackageName() + ".PRINTALL",false);
			tpMovimento = getIntent().getExtras().getString(getPackageName() + ".TPMOV","");
			if (tipoStampaTemp != null && !tipoStampaTemp.equals(""))
			{
				if (tipoStampaTemp.equals("MOV"))
				{
					if(tpMovimento != null)
					{
						if (tpMovimento.equals("V"))
							tipoStampaTemp = "VER";
						else if (tpMovimento.equals("S"))
							tipoStampaTemp = "NOT";
					}
				}
				TipoStampa = tipoStampaTemp;
			}
		}

		item = GetLists.GetListaTemplate(TipoStampa);
		
		// The bank-transfer warning appears only for collection reports and only when the current
		// location has one and reports alert3k().
		if(TipoStampa.equalsIgnoreCase("INC") && Costanti.curLocale != null && Costanti.curLocale.alert3k()){

			utility.GetAlert(context, "ATTENZIONE", "Il Pagamento al Cliente può essere effettuato solo tramite Bonifico.");

		}
		adapter = new AdapterStampe(this, item);
		Lista.setAdapter(adapter);
		Lista.setOnItemClickListener(this);
		Lista.setPressed(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Items 0 to 2 are added in code, ahead of the entries inflated from the menu resource.
		menu.add(0, 0, 1, "Stampa per tutti i concessionari");//groupId, itemId, order, title
		menu.add(0, 1, 2, "Stampa per tutte le societa'");
		menu.add(0, 2, 3, "Invia PDF");
		getMenuInflater().inflate(R.menu.stampa, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case 0:
				// Each of the three items needs a template chosen first; printItem is set only by
				// onItemClick.
				if (printItem == null) {
					utility.GetAlert(Stampa.this, "Attenzione", "Nessun layout di stampa selezionato");
				}else {
					// One document is printed per concessionario. IdConcessionario is restored
					// after the loop.
					String prevConcessionario = IdConcessionario;
					ArrayList<ClsConcessionario> Concessionari = Costanti.curLocale.getConcessionariReal();
					for (int i = 0; i < Concessionari.size(); i++) {
						ClsConcessionario conc = Concessionari.get(i);
						if (conc != null) {
							// Inside the loop every pass calls PrintCreator with printer true.
							// sendTextToPrinter appends each text to the queue while the link is
							// still connecting, so several concessionari can go out on one
							// connection.
							if (CheckIncassati.isChecked())
								soloAppIncassati = true;
							NumCopie = Integer.parseInt(EditNumCopie.getText().toString());
							IdConcessionario = conc.idConcessionario;
							PrintCreator(printItem.GetFileName(), NumCopie, true);
						}
					}
					IdConcessionario = prevConcessionario;
				}
				break;
			case 1:
				if (printItem == null) {
					utility.GetAlert(Stampa.this, "Attenzione", "Nessun layout di stampa selezionato");
				}else {
					// One document is printed per societa. IdSocieta is restored after the loop.
					String prevSocieta = IdSocieta;
					ArrayList<ClsSocieta> Societa = Costanti.curLocale.getSocietaReal();
					for (int i = 0; i < Societa.size(); i++) {
						ClsSocieta soc = Societa.get(i);
						if (soc != null) {
							if (CheckIncassati.isChecked())
								soloAppIncassati = true;
							NumCopie = Integer.parseInt(EditNumCopie.getText().toString());
							IdSocieta = soc.id;
							PrintCreator(printItem.GetFileName(), NumCopie, true);
						}
					}
					IdSocieta = prevSocieta;
				}
				break;
			case 2:
				if (printItem == null) {
					utility.GetAlert(Stampa.this, "Attenzione", "Nessun layout di stampa selezionato");
				}else {
					// PDF route: a single copy, with printer false, so PrintCreator opens the
					// signature screen with the HTML instead of sending text to Bluetooth.
					String templ = printItem.GetFileName();
					PrintCreator(templ, 1, false);
				}
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs the full print pipeline: normalise ids, fill the template through VbfStampa, render
	 * with ClsStampe, log, spool to a file, mark collections as printed, then either print over
	 * Bluetooth or open the signature screen.
	 */
	private void PrintCreator(String template, int numCopie, boolean printer)
	{
		// Empty or missing ids become "0" so the parseInt calls just below get a number; "0" is
		// also what the spinners set when nothing specific is chosen.
		if(IdSocieta == null || IdSocieta.equals(""))
			IdSocieta = "0";
		
		if(IdConcessionario == null || IdConcessionario.equals(""))
			IdConcessionario = "0";
		
		SharedPreferences settings = getSharedPreferences("MyPref", 0);
		String PrinterName = settings.getString("PrinterName", "ALTRO");

		// The printer model is set on Template before VbfStampa fills it, and the same model name
		// goes to the builder and to PrintDocument.
		Template.SetNumColPrinter(PrinterName);
		VbfStampa VBF = new VbfStampa(Template, Integer.parseInt(IdSocieta), Integer.parseInt(IdConcessionario), soloAppIncassati, this, PrinterName, finalFilter);

		ClsStampe Stampa = new ClsStampe();

		// Branches 0 to 3 choose between a single record from Costanti and every record, based on
		// PrintAll; branch 3 also passes the movement code, with null turned into "". For example
		// "NOT" without PRINTALL prints Costanti.movimentazioneToPrint.
		switch (GetTipoIndex(TipoStampa))
		{
			case 0:
				if(PrintAll)
				{
					VBF.CreateStampa_IncassiGen();
				}
				else
				{
					VBF.CreateStampa_Incassi(Costanti.curLocale);
				}
				break;
			case 1:
				if(PrintAll)
				{
					VBF.CreateStampa_Guasti_All();
				}else{
					VBF.CreateStampa_Guasti(Costanti.curGuasto);
				}
				break;
			case 2:
				if(PrintAll)
				{
					VBF.CreateStampa_Spostamenti_All();
				}else{
					VBF.CreateStampa_Spostamenti(Costanti.curSpostamento);
				}
				break;
			case 3:
			{
				if(PrintAll)
				{
					if(tpMovimento == null)
						tpMovimento ="";
					VBF.CreateStampa_Movimentazioni_All(tpMovimento);
				}else{
					VBF.CreateStampa_Movimentazioni(Costanti.movimentazioneToPrint);
				}
				break;
			}
			case 4:
				VBF.CreateStampa_Attivita(Costanti.curAttivita);
				break;
		}

		// The rendered text is read from Template only after the builder has run, so it reflects
		// the data just filled in.
		Stampa.OutPutStream = Template.GetText();
		
		new ClsLogItem("Stampe", "Stampato documento: " + Template.Title, "G", Template.ProgressivoStampa,"0","0");
		Stampa.PrintDocument(PrinterName);
		
		// The spool file receives returnForFile, while the printer receives ReturnTemp below; both
		// come from the same PrintDocument call.
		SaveSpool(Stampa.returnForFile.toString(),Template.Title);
		
		// Only collection reports mark the location as printed and store the latest receipt
		// number, and the location is then saved to file.
		if(TipoStampa.equalsIgnoreCase("INC"))
		{
			Costanti.curLocale.printed = 1;
			Costanti.curLocale.progressivoScontrino = Costanti.LocalSetting.GetLastProgressivoScontrino(context);
			SaveFiles.SaveLocale(Costanti.curLocale);
		}
		
		if(printer){
			sendTextToPrinter(Stampa.ReturnTemp().toString());
		}else {
			// Template cannot be null here, because callers check printItem first and it is set
			// with Template.
			if (Template != null) {
				Intent firma = new Intent(context, SignatureNewActivity.class);
				firma.putExtra("HTML_TEMPLATE", Template.GetHtml());
				startActivity(firma);
			}
		}

		System.out.println(Stampa.ReturnTemp().toString());
	}

	/**
	 * Writes a small XML-like record of the printed output into the spool directory. mkdir creates
	 * only the last folder level. A file with the same receipt number and title is overwritten by
	 * FileWriter.
	 */
	private void SaveSpool(String Output, String Title)
	{
		File spoolDir = SdkTarget30.getFile(SdkTarget30.SPOOLS_DIR);
		if (!spoolDir.exists())
			spoolDir.mkdir();
		
		// The stored title adds the location name after a space; the file name uses only the bare
		// title.
		String mTitle = Title + " " + (Costanti.curLocale != null ? Costanti.curLocale.Nome : "");
		
		File Dir = new File(SdkTarget30.getFile(SdkTarget30.SPOOLS_DIR), "spool_"+Costanti.LocalSetting.GetLastProgressivoScontrino(context)+"_"+Title+".spl");
		
		Calendar cal = Calendar.getInstance();
		// Minute-precision stamp written as 12 digits: year, month, day, hour and minute.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		String strDate = sdf.format(cal.getTime());
		
		
		StringBuilder sb = new StringBuilder();
		sb.append("<SPOOL>");
		sb.append("<DATA>").append(strDate).append("</DATA>");
		sb.append("<ID>").append(String.valueOf(Costanti.LocalSetting.GetLastProgressivoScontrino(this))).append("</ID>");
		sb.append("<TITLE>");
		// The title is wrapped in CDATA, but the printer output in PRN is appended as it is.
		sb.append("<![CDATA[").append(mTitle).append("]]>");
		sb.append("</TITLE>");
		sb.append("<CS>").append(" ").append("</CS>");
		sb.append("<PRN>").append(Output).append("</PRN>");
		sb.append("</SPOOL>");
		
		try
		{
			FileWriter fw = new FileWriter(Dir);
		    BufferedWriter bw = new BufferedWriter( fw );
		    bw.write(sb.toString());
		    bw.close();
		}
		catch (IOException e)
		{
			// A write failure is only printed; the print that came before it is not affected.
			System.out.println(e.getMessage());
		}
	}

	private PrintItem printItem;

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3)
	{

		for(int i = 0; i < item.size(); i++)
		{
			item.get(i).SetIsSelected(false);
		}
		
		item.get(position).SetIsSelected(true);
		// The list is redrawn after the flags change so that only the clicked row appears
		// selected.
		adapter.notifyDataSetInvalidated();

		printItem = item.get(position);
		
		File file = new File(item.get(position).GetFileName());
		Template = new md_clsStampe();
		Template.LoadFile(file);
		
		soloAppIncassati = false;
		NumCopie = 1;
		
		// Re-reads the copy count from the field; the value of 1 set just above is replaced at
		// once.
		NumCopie = Integer.parseInt(EditNumCopie.getText().toString());
		
		// CanFilter above zero shows both spinners and resets both ids to "0", so a filter picked
		// for an earlier template does not carry over.
		if(Template.CanFilter > 0)
		{
			LblConcessionari.setVisibility(View.VISIBLE);
			LblSocieta.setVisibility(View.VISIBLE);
			
			SpinnerConcessionari.setVisibility(View.VISIBLE);
			SpinnerSocieta.setVisibility(View.VISIBLE);
			
			ArrayAdapter<String> adapterSocieta = new ArrayAdapter<String>(this, R.layout.spinneritem, R.id.spinnerText,GetLists.GetSocietaList(Costanti.curLocale, true));
			ArrayAdapter<String> adapterConcessionari = new ArrayAdapter<String>(this, R.layout.spinneritem, R.id.spinnerText,GetLists.GetConcessionariList(Costanti.curLocale));
			SpinnerConcessionari.setAdapter(adapterConcessionari);
			SpinnerSocieta.setAdapter(adapterSocieta);
			IdSocieta = "0";
			IdConcessionario = "0";
			SpinnerSocieta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
				{
					
					// Spinner position 0 leaves the id as it is ("0" after the reset above);
					// position n maps to index n-1 of getSocietaReal, so position 2 picks index 1.
					// A position past the list size sets "0".
					if(position > 0)
					{
						if(position <= Costanti.curLocale.getSocietaReal().size())
						{
							ClsSocieta soc = Costanti.curLocale.getSocietaReal().get(position - 1);
							if(soc != null)
								IdSocieta = soc.id;
						}
						else
						{
							IdSocieta = "0";
						}
					}
					Log.e("IdSocieta",IdSocieta );
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0)
				{
					IdSocieta = "0";
				}
			});
			
			SpinnerConcessionari.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
				{
					// Same offset as the societa spinner: position 3 selects getConcessionariReal
					// index 2, and position 0 keeps the current id.
					if(position > 0)
					{
						ClsConcessionario contr = Costanti.curLocale.getConcessionariReal().get(position - 1);
						if(contr != null)
							IdConcessionario = contr.idConcessionario;
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0)
				{
					IdConcessionario = "0";
				}
			});
		}
		else
		{
			LblConcessionari.setVisibility(View.GONE);
			LblSocieta.setVisibility(View.GONE);
			
			SpinnerConcessionari.setVisibility(View.GONE);
			SpinnerSocieta.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// The chosen printer's name and address go into the preferences file named by
			// R.string.preferences, the same file sendTextToPrinter reads when
			// Global.printerSelected is null.
			case REQUEST_CONNECT_DEVICE:
				// When the device list returns with a device to connect
				if (resultCode == RESULT_OK) {
					// Get the device MAC address
					String address = data.getExtras().getString(ListBTDevices.EXTRA_DEVICE_ADDRESS);
					// Get the BLuetoothDevice object
					BluetoothDevice device = Global.bp.resolveBTDevice(address);
					// Remember the printer, then attempt to connect to the device
					SharedPreferences.Editor editor = getSharedPreferences(getResources().getString(R.string.preferences),MODE_PRIVATE).edit();
					editor.putString(getResources().getString(R.string.PrinterName), device.getName());
					editor.putString(getResources().getString(R.string.PrinterAddress), device.getAddress());
					editor.commit();

					Global.btService.connect(device);
				}
				break;

			// Only shows a confirmation and reconnects; it does not store anything.
			case REQUEST_CHOOSE_PRINTER :

				if (resultCode == RESULT_OK)   {//if resultOK
					Toast.makeText(getApplicationContext(), "REQUEST_CHOOSE_PRINTER: OK", Toast.LENGTH_SHORT).show();
					tryToConnect();
				}
				break;

			// sendTextToPrinter also calls this branch directly with null data when Bluetooth is
			// already on; that works because this branch never reads data.
			case REQUEST_ENABLE_BT:
				// When the request to enable Bluetooth returns
				if (resultCode == RESULT_OK) {
					// Bluetooth is now enabled, so set up a session
					if (Global.btService == null)
						Global.btService = new BluetoothServiceManager(this, mHandler);
					// The handler is attached again on every call, so state messages come back to
					// this activity even when the service was created by an earlier one.
					Global.btService.setHandler(mHandler);
					tryToConnect();
				} else {
					// User did not enable Bluetooth or an error occurred
					Toast.makeText(getApplicationContext(), "Per eseguire la stampa e' necessario abilitare il Bluetooth !", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}






	/**
	 * Receives Bluetooth service messages on the main thread. The message codes and their meanings
	 * are given by the case comments.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 5: // toast
					Toast.makeText(getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
					break;

				case 6: // toast, connection lost: choose the device again
					String strToast = msg.getData().getString("toast");
					Toast.makeText(getApplicationContext(), strToast, Toast.LENGTH_SHORT).show();

					Intent serverIntent = new Intent(context, ListBTDevices.class);
					startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
					break;

				case 4: // device name
					String connDevMsg = "Connected to " + msg.getData().getString("device_name");
					Toast.makeText(getApplicationContext(), connDevMsg, Toast.LENGTH_SHORT).show();
					break;

				case 1: // state change
					Log.i("NOLBT", "MESSAGE_STATE_CHANGE: " + msg.arg1);
					switch (msg.arg1) {
						case 3:  // now connected to a remote device
							try {
								// Copies are written once the link reaches state 3, or at once by
								// tryToConnect when the link is already up.
								for(int i=0; i < NumCopie ; i++) {
									// The whole queued text is written once per copy; for example,
									// with NumCopie 3 and two queued documents, the two come out
									// together three times. If UTF-8 is not available the platform
									// default charset is used.
									Global.btService.write(Global.textToPrint.getBytes("UTF-8"));
								}
							} catch (UnsupportedEncodingException e) {
								Global.btService.write(Global.textToPrint.getBytes());
							}
							break;
					}
					break;

				case 3: // write
					try {
						byte[] writeBuf = (byte[]) msg.obj;	// construct a string from the buffer
						String writeMessage = new String(writeBuf, "utf-8");
					} catch (UnsupportedEncodingException e) {
						byte[] writeBuf = (byte[]) msg.obj;	// construct a string from the buffer
						String writeMessage = new String(writeBuf);
					}
					break;

				case 2: // read: only if something is sent from the other side
					byte[] readBuf = (byte[]) msg.obj;
					// Only the first arg1 bytes of the buffer are decoded, since that is the
					// length received.
					Log.i("NOLBT", "READ: " + new String(readBuf, 0, msg.arg1));
					break;
			}
		}
	};

	/**
	 * Request codes that route results from the device list and the Bluetooth enable screen back
	 * into onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 1, REQUEST_CONNECT_DEVICE = 100, REQUEST_CHOOSE_PRINTER = 2;
	private Intent serverIntent;

	/**
	 * Uses Global.btService, so it must run after onActivityResult has created it. When the link
	 * is not connected, it reconnects to the stored printer or opens the device list if none is
	 * stored; the handler then writes the copies once state 3 arrives.
	 */
	public void tryToConnect() {
		//If the Bluetooth print object is still present (connected)
		if (!(Global.btService.getState() == 3)) {
			if (Global.printerSelected != null) {
				BluetoothDevice btDev = Global.bp.resolveBTDevice(Global.printerSelected.getAddress());
				// When the stored address cannot be resolved, only a log line is written, and
				// nothing is printed for this request.
				if (btDev != null)
					Global.btService.connect(btDev);								//Then try connect.
				else Log.i("NOLBT", "tryToConnect: cannot resolve device selected !");
			} else {
				serverIntent = new Intent(this, ListBTDevices.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			}
		} else {
			for(int i=0; i < NumCopie ; i++) {
				try {
					Global.btService.write(Global.textToPrint.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					Global.btService.write(Global.textToPrint.getBytes());
				}
			}
		}
	}

	/**
	 * Entry point from PrintCreator: it restores the stored printer, queues the text and starts
	 * Bluetooth. When Bluetooth is already enabled it goes straight into the REQUEST_ENABLE_BT
	 * path, which leads to tryToConnect.
	 */
	public void sendTextToPrinter(String txt) {
		if (Global.bp == null) {

			Global.bp = new BluetoothPrint();
		}

		if (Global.printerSelected == null) {
			SharedPreferences prefs = this.getSharedPreferences(getResources().getString(R.string.preferences),MODE_PRIVATE);
			Global.printerSelected = new BTDevice();
			Global.printerSelected.setName(prefs.getString(getResources().getString(R.string.PrinterName), ""));
			Global.printerSelected.setAddress(prefs.getString(getResources().getString(R.string.PrinterAddress), ""));
			// An empty stored address resets the printer to null, so tryToConnect opens the device
			// list instead of connecting to nothing.
			if(Global.printerSelected.getAddress().equals(""))
				Global.printerSelected = null;
		}

		// While the printer is still connecting, a further document (one per concessionario or
		// societa) is queued after the ones waiting, so the connection prints them all.
		if (Global.btService != null && Global.btService.getState() == 2)
			Global.textToPrint += txt;
		else
			Global.textToPrint = txt;
		Global.bp.setContext(context);

		// When activateBluetooth succeeds but Bluetooth is not yet enabled, nothing more happens
		// here, and the result of the enable request comes back through onActivityResult.
		if (!Global.bp.activateBluetooth()) {
			Toast.makeText(getApplicationContext(), Global.bp.getErrMsg(), Toast.LENGTH_SHORT).show();
		} else {
			if (Global.bp.isBluetoothEnabled()) {
				onActivityResult(REQUEST_ENABLE_BT, RESULT_OK, null);
			}
		}
	}


	
	/**
	 * VER and NOT share branch 3, ATT is 4, and any unknown type falls back to 0.
	 */
	private int GetTipoIndex(String Tipo)
	{
		// Called only from PrintCreator to pick which VbfStampa builder runs.
		if(Tipo.equals("INC"))
			return 0;
		else if(Tipo.equals("GUA"))
			return 1;
		else if(Tipo.equals("SPO"))
			return 2;
		else if(Tipo.equals("VER"))
			return 3;
		else if(Tipo.equals("NOT"))
			return 3;
		else if(Tipo.equals("ATT"))
			return 4;
		else
			return 0;
	}


	
	/**
	 * Opens a picker limited to 1 to 10 copies, without wrapping, and writes the value into
	 * EditNumCopie only when the dialog button is pressed; cancelling leaves the field as it was.
	 */
	public void show()
	{
		final Dialog d = new Dialog(this);

		d.setTitle("Numero di copie");
		d.setContentView(R.layout.dialog);
		Button b1 = (Button) d.findViewById(R.id.button2);
		final NumberPicker picker = (NumberPicker) d.findViewById(R.id.numberPicker1);
		picker.setMaxValue(10);
		picker.setMinValue(1);
		picker.setWrapSelectorWheel(false);

		picker.setOnValueChangedListener(this);
		
		
		d.setCancelable(true);
		b1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditNumCopie.setText(String.valueOf(picker.getValue()));
				d.dismiss();
			}
		});
		d.show();
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal)
	{
	}

	@Override
	public void onClick(View v) {
		if(v.getId()== R.id.ButtonPrint){
			// When the location has devices still to collect and the setting is on, the first
			// press shows a warning and clears Globalboolean, so the next press prints. The
			// warning returns only when the screen is opened again.
			if(Costanti.LocalSetting.msgApparecchi(v.getContext()) && Costanti.Globalboolean && !Costanti.curLocale.Apparecchi.alertDaIncassare().equals("")){
				utility.GetAlert(v.getContext(), "ATTENZIONE...", Costanti.curLocale.Apparecchi.alertDaIncassare());
				Costanti.Globalboolean = false;
			}else{
				if(printItem == null){
					utility.GetAlert(Stampa.this, "Attenzione", "Nessun layout di stampa selezionato");
				}else{
					if(CheckIncassati.isChecked())
						soloAppIncassati = true;

					NumCopie = Integer.parseInt(EditNumCopie.getText().toString());
					PrintCreator(printItem.GetFileName(), NumCopie, true);
				}

			}
		}else if(v.getId() ==  R.id.buttonFilter){
			getAlertCheckbox();
		}
	}

	/**
	 * Labels in the same order as the codes in getCat, so a checked index maps straight to a
	 * category code.
	 */
	private final CharSequence[] filterItems = { "Comma 6", "Comma 7a", "Comma 7b", "Comma 7c", "Change", "Meccanici" };

	private ArrayList<String> finalFilter;

	/**
	 * Lets the user choose device categories for the next prints. OK replaces finalFilter with the
	 * checked codes, even when nothing is checked, which gives an empty list. Cancel keeps the old
	 * filter. The boxes start unchecked each time the dialog opens.
	 */
	private void getAlertCheckbox(){
		final ArrayList seletedItems=new ArrayList();
		AlertDialog.Builder dialog = new AlertDialog.Builder(Stampa.this);

		dialog.setTitle("Quali apparecchi stampare?");
		dialog.setMultiChoiceItems(filterItems, null,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int indexSelected,
										boolean isChecked) {
						if (isChecked) {
							seletedItems.add(indexSelected);
						} else if (seletedItems.contains(indexSelected)) {
							// Integer.valueOf makes remove() take away the stored index value
							// rather than the element at that position.
							seletedItems.remove(Integer.valueOf(indexSelected));
						}
					}
				}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finalFilter= getSelectedCategory(seletedItems);

			}
		})

				.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog alertDialog = dialog.create();

		alertDialog.show();



	}


	/**
	 * Maps a filter dialog index to its category code; for example index 2 ("Comma 7b") gives
	 * "C7B". Any index outside 0 to 5 falls back to "NSL".
	 */
	private String getCat(int i){
		switch (i){
			case 0:
				return "NSL";
			case 1:
				return "C7A";
			case 2:
				return "C7B";
			case 3:
				return "C7C";
			case 4:
				return "CHA";
			case 5:
				return "MEC";
			default:
				return "NSL";
		}
	}

	private ArrayList<String> getCompleteCategory(){
		ArrayList<String> cat= new ArrayList<String>();
		cat.add("NSL");
		cat.add("C7A");
		cat.add("C7B");
		cat.add("C7C");
		cat.add("CHA");
		cat.add("MEC");


			return cat;
	}
	/**
	 * Turns the checked indices into codes in the order they were checked, so two clicks on the
	 * same box (check, uncheck) leave no entry.
	 */
	private ArrayList<String> getSelectedCategory(ArrayList selected)
	 	{
		 	ArrayList<String> cat= new ArrayList<String>();
		 	for(int i=0; i< selected.size(); i++)
		 	{
		 		cat.add(getCat((Integer) selected.get(i)));
		 		System.out.println("CATEGORIA SCELTA: " + " " +getCat((Integer) selected.get(i)));

			}

		 	return cat;
	 	}

	 	/**
	 	 * Picks a concessionario only when the location has exactly one; with none or several,
	 	 * IdConcessionario is left unchanged.
	 	 */
	 	private void getDefaultConcessionario(){
		if(Costanti.curLocale != null){
			ArrayList<ClsConcessionario> concessionariList = Costanti.curLocale.getConcessionariReal();
			if(concessionariList.size() == 1)
				IdConcessionario = concessionariList.get(0).idConcessionario;
		}
	 	}

}
