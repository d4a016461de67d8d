/*
 * Models one movement of a machine between the warehouse ("M") and a venue ("L"), holding both
 * endpoint types and ids plus two counter collections. GetDirection reduces the endpoint pair to a
 * code: 0 for removal to the warehouse, 1 for install from the warehouse, 2 for install from a
 * venue, and -1 otherwise. The text, icon and validation helpers all branch on that code.
 * updateLocalVars must run after the machine id and the source fields are set, because it looks
 * the machine up and caches it in objApparecchio, which updateContatori then reads.
 */
package meldanex.com.age_gamenet_cash.data.data;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColChange;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColContatori;
import meldanex.com.age_gamenet_cash.data.apparecchi.ndEnumCls;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Context;

public class ClsSpostamento {

	public String Key = "";
	public String TipoProvenienza = "";
	public String TipoDestinazione = "";
	public long IdDestinazione;
	public long IdProvenienza;

	public byte Effettuato;
	public String DataPianificazione = "";
	public String DataMovimento = "";
	public String Note = "";
	public long IdPianificazione;
	public long IdApparecchio;
	public ndEnumCls.nolTipoEnum TipoApparecchio;

	public long durata;

	public ColContatori Contatori = new ColContatori();
	public ColContatori ContatoriHopper = new ColContatori();
	public ColChange SaldiHopper;

	public String apparecchioNome = "";

	public long Progressivo;
	public double Saldo;

	public int SENT = 0;
	public boolean isNew = false;

	public String tipoApparecchioSel = "";

	/**
	 * Starts as a blank ClsApparecchio; updateLocalVars replaces it and updateContatori reads its
	 * counters.
	 */
	public ClsApparecchio objApparecchio = new ClsApparecchio();

	public double percTassePreu;
	public double percTasseAAMS ;
	public double percDivisione;
	public double percRete;
	public double reteImportoFisso ;
	public ndEnumCls.nolTipoReteEnum reteTipo;
	public ndEnumCls.nolPercentualeSulNettoEnum percLocaleSuNetto;
	public long idConcessionario;
	public int tipoIncasso;

	public long hopperId;

	/**
	 * Only the destination decides between removal and install. "M" gives 0 whatever the source.
	 * "L" gives 1 when the source is "M" and 2 for any other source, even an empty one. Any other
	 * destination, including the initial empty string, gives -1. These comparisons are
	 * case-sensitive, unlike the IgnoreCase checks in the venue helpers.
	 */
	public Integer GetDirection() {
		Integer direction = -1;
		if (TipoDestinazione.equals("M"))
			direction = 0;
		if (TipoDestinazione.equals("L")) {
			if (this.TipoProvenienza.equals("M"))
				direction = 1;
			else
				direction = 2;
		}
		return direction;
	}

	/**
	 * For codes 0 to 2 this writes both endpoint types so that GetDirection returns the same code
	 * afterwards; any other value leaves both fields unchanged.
	 */
	public void setDirection(int direction){
		switch (direction){
			case 0:
				//Disinstallazione
				TipoDestinazione = "M";
				TipoProvenienza = "L";
				break;
			case 1:
				//Installazione da magazzino
				TipoDestinazione = "L";
				TipoProvenienza = "M";
				break;
			case 2:
				//Installazione
				TipoDestinazione = "L";
				TipoProvenienza = "L";
				break;
		}

	}

	// Setta i valori iniziali dei contatori per il prelievo
	public void setContatori() {

		// Walks keys "C1" to "Cn", where n is the current Count, so counters stored under other
		// keys are not visited and missing keys are skipped. A cnNew of 0 counts as unset and
		// takes cnOld: cnOld 1500 with cnNew 0 leaves cnNew 1500.
		for (int i = 1; i <= Contatori.Count(); i++) {
			if (Contatori.cCol.get("C" + String.valueOf(i)) != null) {
				if (Contatori.cCol.get("C" + String.valueOf(i)).cnNew == 0)
					Contatori.cCol.get("C" + String.valueOf(i)).cnNew = Contatori.cCol.get("C" + String.valueOf(i)).cnOld;
			}
		}

	}

	public Integer getIcona() {

		// Only code 0 gets the removal icon; codes 1, 2 and -1 all get the install icon.
		if (GetDirection()==0)
			return R.drawable.spostamenti_prelevo;
		else
			return R.drawable.spostamenti_istallo;
	}


	public String TipoText() {
		Integer direction = this.GetDirection();
		switch (direction){
			case 0:
				return "Disinstallazione";
			case 1:
				return "Installazione (M)";
			case 2:
				return "Installazione (L)";
			default:
				return "";
		}
	}

	public String VersoText() {
		Integer direction = this.GetDirection();
		switch (direction){
			case 0:
				return "Disinstallazione";
			case 1:
			case 2:
				return "Installazione";
			default:
				return "";
		}
	}

	/**
	 * "Finali" for removal and "Iniziali" for both install codes; -1 gives an empty string, as in
	 * TipoText and VersoText.
	 */
	public String HopperText() {
		Integer direction = this.GetDirection();
		switch (direction){
			case 0:
				return  "Finali";
			case 1:
			case 2:
				return  "Iniziali";
			default:
				return "";
		}
	}

	public ClsLocale LocaleProvenienza() {

		ClsLocale curLocale = new ClsLocale();
		// Only an "L" source is looked up, with the key "L" plus the id (id 57 gives "L57"). For
		// "M", or when the lookup throws, the blank ClsLocale built above is returned.
		if (TipoProvenienza.equalsIgnoreCase("L"))
			try {
				curLocale = Costanti.LocaliLavorati.Item("L" + String.valueOf(IdProvenienza));
			} catch (Exception e) {
			}

		return curLocale;

	}

	public String ProvenienzaText() {
		// Any source other than "M", including an empty one, is looked up as a venue; a null
		// result falls back to a blank ClsLocale, so the caller gets its default Nome instead of a
		// NullPointerException.
		if (TipoProvenienza.equalsIgnoreCase("M"))
			return "Magazzino";
		else {
			ClsLocale curLocale = Costanti.LocaliLavorati.Item("L" + String.valueOf(IdProvenienza));
			if (curLocale == null)
				curLocale = new ClsLocale();
			return curLocale.Nome;
		}
	}

	public ClsLocale LocaleDestinazione() {


		ClsLocale curLocale = new ClsLocale();
		if (TipoDestinazione.equalsIgnoreCase("L"))
			try {
				curLocale = Costanti.LocaliLavorati.Item("L" + String.valueOf(IdDestinazione));
			} catch (Exception e) {
			}

		return curLocale;
	}

	public String DestinazioneText() {


		if (TipoDestinazione.equalsIgnoreCase("M"))
			return "Magazzino";
		else {
			ClsLocale curLocale = Costanti.LocaliLavorati.Item("L" + String.valueOf(IdDestinazione));
			if (curLocale == null)
				curLocale = new ClsLocale();
			return curLocale.Nome;
		}
	}

	public void updateLocalVars() {
		// The local variable shadows the field, so the field is replaced only at the end, once a
		// machine has been found or defaulted.
		ClsApparecchio objApparecchio;

		try {
			// Warehouse machines come from Costanti.moveApparecchi and are converted to
			// ClsApparecchio. Venue machines come from the source venue, falling back to
			// Costanti.curLocale when that venue is not in LocaliLavorati.
			if (TipoProvenienza.equals("M")) {
				objApparecchio = Costanti.moveApparecchi.ConvertToClsApparecchio(Costanti.moveApparecchi.Item(IdApparecchio, this.TipoApparecchio));

			} else {
				ClsLocale objLocale = Costanti.LocaliLavorati.Item("L" + String.valueOf(IdProvenienza));

				if (objLocale == null)
					objLocale = Costanti.curLocale;

				objApparecchio = objLocale.Apparecchi.Item(IdApparecchio);

			}
		} catch (Exception e) {
			// Any exception in either lookup leaves a blank ClsApparecchio, and every field below
			// is then copied from its defaults.
			objApparecchio = new ClsApparecchio();
		}

		// TipoApparecchio is overwritten with the found machine's own type, replacing the value
		// used for the warehouse lookup.
		this.TipoApparecchio = objApparecchio.Tipo;
		this.apparecchioNome = objApparecchio.Etichetta();
		this.tipoIncasso = objApparecchio.TipoIncasso;
		this.percTassePreu = objApparecchio.PercTassePreu;
		this.percTasseAAMS = objApparecchio.PerTasseAAMS;
		this.percDivisione = objApparecchio.PercDivisione;
		this.percRete = objApparecchio.PercRete;
		this.reteImportoFisso = objApparecchio.ReteImportoFisso;
		this.reteTipo = objApparecchio.ReteTipo;
		this.percLocaleSuNetto = objApparecchio.PercLocaleSuNetto;
		this.idConcessionario = objApparecchio.IdConcessionario;

		this.hopperId = utility.getLong(objApparecchio.HopperId);

		this.objApparecchio = objApparecchio;
	}

	public void updateContatori(boolean force) {
		ClsContatore objContatore;

		// Each collection is rebuilt only when it is empty or force is true, so a plain call keeps
		// counters that were already edited.
		if (ContatoriHopper.Count() == 0 || force) {
			this.ContatoriHopper = new ColContatori();
			for (int i = 1; i <= this.objApparecchio.ContatoriHopper.Count(); i++) {
				// mcheck maps a position key "CH1", "CH2" and so on to the real collection key,
				// which is then used to fetch the counter.
				String key = objApparecchio.ContatoriHopper.mcheck.get("CH" + String.valueOf(i));
				objContatore = objApparecchio.ContatoriHopper.Item(key);


				this.ContatoriHopper.Add(objContatore);
			}

			// saldoHopperSoc is HopperSaldoAggiornatoSoc() only for a disinstallation; every other direction
			// passes 0.
			double saldoHopperSoc = 0;
			if (this.GetDirection() == 0)
				saldoHopperSoc = this.objApparecchio.HopperSaldoAggiornatoSoc();

			// When the machine has no hopper counters, a default set is built: HS1 carrying
			// saldoHopperSoc and HS2 with 0, plus HL1 and HL2 only when the HOPNLO setting is 0.
			if (this.ContatoriHopper.Count() == 0) {
				this.ContatoriHopper.Add(this.ContatoriHopper.Create("HS1", "HS1", 0, saldoHopperSoc, 1));
				this.ContatoriHopper.Add(this.ContatoriHopper.Create("HS2", "HS2", 0, 0, 2));
				if (utility.MAIN_GetSetting("HOPNLO") == 0) {
					this.ContatoriHopper.Add(this.ContatoriHopper.Create("HL1", "HL1", 0, 0, 1));
					this.ContatoriHopper.Add(this.ContatoriHopper.Create("HL2", "HL2", 0, 0, 2));
				}
			}


		}

		if (Contatori.Count() == 0 || force) {
			this.Contatori = new ColContatori();
			for (int i = 1; i <= this.objApparecchio.Contatori.Count(); i++) {
				objContatore = this.objApparecchio.Contatori.ItemByIndex(i);

				// As in setContatori, a zero cnNew takes cnOld, and this changes the object
				// returned by ItemByIndex before it is added.
				if (objContatore.cnNew == 0)
					objContatore.cnNew = objContatore.cnOld;

				this.Contatori.Add(objContatore);
			}

		}

	}

	public String TipoAppXml() {
		// TipoApparecchio must be set, because switching on a null enum throws
		// NullPointerException. nolMobile and any unlisted type both give "0".
		switch (this.TipoApparecchio) {
			case nolScheda:
				return "1";
			case nolDedicato:
				return "2";
			case nolAccessorio:
				return "3";
			case nolCambiamonete:
				return "4";
			case nolDistributore:
				return "15";
			case nolSconto:
				return "20";
			case nolSospeso:
				return "30";
			case nolRientro:
				return "40";
			case nolMobile:
				return "0";
			default:
				return "0";
		}
	}

	public ndEnumCls.nolTipoEnum TipoFromFile(int tipo) {

		// These codes mirror TipoAppXml, so TipoFromFile(15) gives nolDistributore, which maps
		// back to "15"; unknown codes such as 5 become nolMobile.
		switch (tipo) {
			case 1:
				return ndEnumCls.nolTipoEnum.nolScheda;
			case 2:
				return ndEnumCls.nolTipoEnum.nolDedicato;
			case 3:
				return ndEnumCls.nolTipoEnum.nolAccessorio;
			case 4:
				return ndEnumCls.nolTipoEnum.nolCambiamonete;
			case 15:
				return ndEnumCls.nolTipoEnum.nolDistributore;
			case 20:
				return ndEnumCls.nolTipoEnum.nolSconto;
			case 30:
				return ndEnumCls.nolTipoEnum.nolSospeso;
			case 40:
				return ndEnumCls.nolTipoEnum.nolRientro;
			case 0:
				return ndEnumCls.nolTipoEnum.nolMobile;
			default:
				return ndEnumCls.nolTipoEnum.nolMobile;
		}
	}

	public int PercNettoXml() {
		// nolSI gives -1, nolSISI gives 1, and any other value or null gives 0.
		if (percLocaleSuNetto != null)
			switch (this.percLocaleSuNetto) {
				case nolSI:
					return -1;
				case nolSISI:
					return 1;
				default:
					return 0;
			}
		return 0;
	}

	public long getIdLocale() {
		// For a removal the venue is the source, so its id is returned; for an install it is the
		// destination id; with neither type set the result is 0.
		if (TipoDestinazione.equalsIgnoreCase("M"))
			return this.IdProvenienza;
		else if (TipoDestinazione.equalsIgnoreCase("L"))
			return this.IdDestinazione;
		else
			return 0;
	}

	public ClsSpostamento cloneMe() {

		ClsContatore objContatore;
		ClsSpostamento newSpostamento;

		newSpostamento = new ClsSpostamento();

		newSpostamento.isNew = this.isNew;
		newSpostamento.Key = this.Key;
		newSpostamento.apparecchioNome = this.apparecchioNome;
		newSpostamento.DataMovimento = this.DataMovimento;
		newSpostamento.DataPianificazione = this.DataPianificazione;
		newSpostamento.durata = this.durata;
		newSpostamento.Effettuato = this.Effettuato;
		newSpostamento.hopperId = this.hopperId;
		newSpostamento.IdApparecchio = this.IdApparecchio;
		newSpostamento.IdDestinazione = this.IdDestinazione;
		newSpostamento.IdPianificazione = this.IdPianificazione;
		newSpostamento.IdProvenienza = this.IdProvenienza;
		newSpostamento.Note = this.Note;
		newSpostamento.Progressivo = this.Progressivo;
		newSpostamento.Saldo = this.Saldo;
		newSpostamento.SENT = this.SENT;
		newSpostamento.TipoDestinazione = this.TipoDestinazione;
		newSpostamento.TipoProvenienza = this.TipoProvenienza;

		// The id, endpoint and type fields must be copied before updateLocalVars, which uses them
		// to find the machine and then refreshes the rates, name and objApparecchio on the copy.
		newSpostamento.TipoApparecchio = this.TipoApparecchio;
		newSpostamento.updateLocalVars();

		for (int i = 1; i <= this.Contatori.Count(); i++) {
			objContatore = this.Contatori.ItemByIndex(i);
			objContatore = objContatore.cloneMe();
			newSpostamento.Contatori.Add(objContatore);
		}

		for (int i = 1; i <= this.ContatoriHopper.Count(); i++) {
			objContatore = this.ContatoriHopper.ItemByIndex(i);
			objContatore = objContatore.cloneMe();
			newSpostamento.ContatoriHopper.Add(objContatore);
		}


		return newSpostamento;

	}

	public boolean checkForSave() {
		// lastError is cleared first and each failed check appends its own line, so both messages
		// can appear together; the result is false when either check fails.
		this.lastError = "";
		boolean result = true;
		Integer tipoSpostamento = this.GetDirection();

		if (tipoSpostamento < 0){
			this.lastError = this.lastError + "E' necessario specificare un tipo di spostamento\n";
			result = false;
		}

		if (this.IdApparecchio == 0){
			this.lastError = this.lastError + "E' necessario specificare un apparecchio da spostare\n";
			result = false;
		}

		return result;
	}

	public String lastError ="";



	public void SetOn(Context context) {
		// Runs only while Progressivo is 0, so later calls take no new number and leave
		// DataMovimento as it is. The log item is built before the assignment and so receives
		// Progressivo 0.
		if (this.Progressivo == 0) {
			new ClsLogItem("Movimentazione apparecchio", "Lavorato " + this.TipoText() + " " + this.apparecchioNome, "I", this.Progressivo,"0","0");
			this.Progressivo = Costanti.LocalSetting.GetNextProgressivo(context);
			// The timestamp is twelve digits, year to minute, in the yyyyMMddHHmm pattern.
			this.DataMovimento = utility.GetCurrentDate("yyyyMMddHHmm");

		}
	}

}
