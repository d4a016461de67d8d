/*
 * Records one logged action and writes it out as soon as it is built. init stamps the time, stores
 * the reference, action, type, progressive and values, then takes GPS coordinates, or "0" when no
 * location is available. It then calls writeLog, which makes sure TR_<user id>.xml exists in the
 * print directory and passes the item to SaveFiles.saveLog. Building an item therefore needs
 * Costanti.applicationContext and Costanti.curUtente to be set.
 */
package meldanex.com.age_gamenet_cash.data.data;

import meldanex.com.age_gamenet_cash.Activities.MainMenu;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.core.services.GpsTracker;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlSerializer;

public class ClsLogItem {
	private String dataOra;
	private String riferimento;
	private long progressivo;
	private String azione;
	private String valoreAttuale;
	private String valorePrecedente;
	private String latitudine;
	private String longitudine;
	private String tipo;

	private File logPath = null;

	/* Costruttori */

	public ClsLogItem(String r, String a, String t, long progressivo, String vA, String vP)
	{
		init(r,a,t, progressivo, vA, vP);
	}

	/**
	 * Shorter form that sets progressive to 0 and both values to "".
	 */
	public ClsLogItem(String r, String a,String t)
	{
		init(r,a,t,0,"","");
	}

	private void init(String r, String a,String t, long progressivo, String vA, String vP)
	{
		// The stamp is twelve digits with minute precision, so two items made in the same minute
		// share dataOra.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmm");
		Date d = new Date();
		this.dataOra = dateformat.format(d);
		this.riferimento = r;
		this.azione = a;
		this.tipo=t;

		this.progressivo = progressivo;
		this.valoreAttuale = vA;
		this.valorePrecedente = vP;

		// A new tracker is made for each item; when canGetLocation is false, both coordinates are
		// stored as "0".
		GpsTracker gps = new GpsTracker(Costanti.applicationContext);
		if (gps.canGetLocation())
		{
			this.latitudine = getLat(gps);
			this.longitudine = getLong(gps);

		}
		else
		{
			this.latitudine = "0";
			this.longitudine = "0";
		}

		// Runs inside the constructor, so constructing an item also writes it, and no separate
		// save call is needed.
		writeLog();
	}

	private void writeLog(){
		// createFileIfNotExist returns true only when it has just created the file. False covers
		// both an existing file and a failure, and in those cases the path is rebuilt here so that
		// saveLog gets the same TR_<user id>.xml location.
		boolean isCreated = createFileIfNotExist();
		if(!isCreated){
			logPath = new File(SdkTarget30.getFile(SdkTarget30.PRINT_DIR), "TR_" + Costanti.curUtente.id + ".xml");
		}
		SaveFiles.saveLog(this,logPath);
	}

	/**
	 * Joins dataOra directly to the reference, then adds type, action, current value and previous
	 * value, each after "_". Reference "R", type "T", action "A" and values "5" and "3" give
	 * dataOra + "R_T_A_5_3". Null parts count as "".
	 */
	public String checkSum(){
		return (getDataOra()+
				getRiferimento()+"_"+
				getTipo()+"_"+
				getAzione()+"_"+
				getValoreAttuale()+"_"+
				getValorePrecedente());
	}


	/* Metodi */
	private boolean createFileIfNotExist(){
		// Creates the log file only when it is missing, writes a UTF-8 standalone XML declaration
		// and an empty LOGS element, and returns true. An IOException is logged and gives false.
		try {
			logPath = new File(SdkTarget30.getFile(SdkTarget30.PRINT_DIR), "TR_" + Costanti.curUtente.id + ".xml");

			if (!logPath.exists()) {

				try{
					logPath.createNewFile();
					FileOutputStream fOut = new FileOutputStream ( logPath );
					XmlSerializer serializer = Xml.newSerializer ();
					serializer.setOutput (fOut, "UTF-8" );                          // We set the FileOutputStream as output for the serializer, using UTF-8 encoding
					serializer.startDocument (null, true );                         // Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
					serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true); // set indentation option
					serializer.startTag(null, "LOGS");
					serializer.endTag(null, "LOGS");
					serializer.endDocument();
					serializer.flush();
					fOut.close();
					return true;
				}
				catch (IOException ex)
				{
					LoggerFactory.getLogger(MainMenu.class).error("errore", ex);
					System.out.println("ERRORE GENERAZIONE FILE LOG");
					return false;
				}
			}
		}catch (NullPointerException e){
			// A NullPointerException while building the path, such as one caused by a null
			// Costanti.curUtente, is logged and reported as false.
			LoggerFactory.getLogger(MainMenu.class).error("errore", e);
			return false;
		}

		// Reached when the file already exists.
		return false;
	}


	/* Proprietà */
	private String getLat(GpsTracker gps)
	{
		String value = String.valueOf(gps.getLatitude());
		if(value==null)
			value = new String();
		if(value.equals(""))
			value="0";
		return value;
	}
	private String getLong(GpsTracker gps)
	{
		String value = String.valueOf(gps.getLongitude());
		if(value==null)
			value = new String();
		if(value.equals(""))
			value="0";
		return value;
	}
	public String getDataOra() {
		return dataOra!=null?dataOra:"";
	}
	public String getRiferimento() {
		return riferimento!=null?riferimento:"";
	}
	public String getAzione() {
		return azione!=null?azione:"";
	}
	public String getValoreAttuale() {
		return valoreAttuale!=null?valoreAttuale:"";
	}
	public String getValorePrecedente() {
		return valorePrecedente!=null?valorePrecedente:"";
	}
	public long getProgressivo() {
		return progressivo;
	}
	public String getLatitudine() {
		// A null coordinate is turned into "" on first read and stored back.
		if(latitudine==null) latitudine = "";
		return latitudine;
	}
	public String getLongitudine() {
		if(longitudine==null) longitudine = "";
		return longitudine;
	}
	public String getTipo() {
		return tipo!=null?tipo:"";
	}


}
