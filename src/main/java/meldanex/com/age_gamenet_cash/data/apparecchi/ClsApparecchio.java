/*
 * Holds one gaming machine's collection data and derives the takings, tax, network charge, company
 * and venue shares, hopper balances and refills from its counters and settings. Refresh is the
 * central step: it zeroes the derived totals, reads counters chosen by TipoIncasso, computes
 * mVarIncasso, Cassetto, Tasse, AAMS, rete and Utile, may rewrite acconti and RefillSocieta
 * according to global settings, and finishes with refreshOnere. Incasso, ParteSocieta,
 * ParteLocale, ControllaIncasso and QuotaEsattore read these fields after running Refresh, so
 * callers get current values. SetOn marks the machine as worked by assigning progressivo and
 * DataIncasso, and Reset clears that state again, first saving a reading when one applies. The
 * FromFile and Xml method pairs convert the integer codes of stored records to and from the enum
 * fields.
 */
package meldanex.com.age_gamenet_cash.data.apparecchi;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.DownLoadManager.UtilityGateway;
import meldanex.com.age_gamenet_cash.core.filemanager.SaveFiles;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.data.ClsLettura;
import meldanex.com.age_gamenet_cash.data.data.ClsLogItem;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;

/**
 * All fields are public and are written both by callers and by the calculation methods, so derived
 * values such as mVarIncasso, Cassetto or Utile are only current after Refresh has run.
 */
public class ClsApparecchio {
    public long idApparecchio;
    public long idAssociato;
    public String Nome = "";
    public String DataIncasso = "";
    public String DataUltimoIncasso = "";
    public String DataInstallazione = "";
    public String DataLetturaConcessionario = "";
    public String Codice = "";
    public String Identificativo = "";
    public ColRicambi Ricambi = new ColRicambi();
    public ColContatori ContatoriHopper = new ColContatori();
    public ColAcconti Acconti = new ColAcconti();
    public long IdSocieta;
    public String NullaOsta = "";
    /**
     * Only nolComma6 enables the tax, AAMS, percentage rete, hopper counter and spesa calculations
     * in Refresh and refreshOnere.
     */
    public ndEnumCls.nolCommaEnum Comma = ndEnumCls.nolCommaEnum.nolCommaNone;
    public ndEnumCls.nolTipoEnum Tipo = ndEnumCls.nolTipoEnum.nolAccessorio;
    public String IdAgente = "";
    public ndEnumCls.nolPercentualeSulNettoEnum PercLocaleSuNetto = ndEnumCls.nolPercentualeSulNettoEnum.nolSI;
    public ndEnumCls.nolTipoReteEnum ReteTipo = ndEnumCls.nolTipoReteEnum.nolRetePercentuale;
    public String HopperId = "";
    public String IdScarto = "";
    public long causaleScarto;
    /**
     * When this is positive and progressivo is still 0, Refresh returns right after zeroing the
     * totals, and SetOn may take DataIncasso from DataInstallazione.
     */
    public int IdIncassoSospeso;
    public double PercTassePreu;
    public double PerTasseAAMS;
    /**
     * Read as a percentage of TotEntrate for nolComma6; for other Comma values Refresh multiplies
     * it by the day count and copies it into ReteImportoFisso.
     */
    public double PercRete;
    public double RetePercReal;
    /**
     * Holds one of the LETTURA_ source codes, with LETTURA_NEGATIVA as an extra bit set or cleared
     * by Reset; incassatoDaPortale compares the whole byte, so a value of 6 (datagate plus
     * negative) does not count as datagate.
     */
    public byte LetturaAutomatica;
    public byte NonIncassabile;// Si utilizza per accessori,ecc che non si vanno a incassare!
    public int NoConteggio;
    public double PercDivisione;
    public ColContatori Contatori = new ColContatori();
    public ColChange Change = new ColChange();
    /**
     * Selects the counter layout used by Refresh and the label methods: -1 accessory, 0 cash, 1 to
     * 7 counter schemes, 8 test, 9 and 10 VLT.
     */
    public int TipoIncasso;
    public String Categoria = "";
    /**
     * Percentage of the hopper counter total left to the venue: with 30 and a total of 100,
     * CalcolaRefillContatori sets RefillSocieta to 70 and RefillLocale to 30.
     */
    public double PercHopper;
    /**
     * Zero means the machine has not been worked in this session; SetOn assigns it and the Reset
     * methods set it back to 0.
     */
    public long progressivo;
    public double RefillLocale;// Rifornimento dal contatore
    public double RefillSocieta;// Rifornimento dal saldo digitato
    public double Scarto;
    public double Bonus;
    public double RefillPagati;// Rifornimento / Hopper recuperato da macchina spento pagato
    public double RefillRimborsati;// Rifornimento / Hopper recuperato da macchina spento non pagato
    public double HopperSaldoLoc = 0; // Saldo Carica Iniziale Hopper inseriti dal software concessionario.
    public double HopperSaldoSoc = 0;
    public double HopperSaldoRefillLoc = 0; // Saldo refill hopper
    public double HopperSaldoRefillSoc = 0;// Saldo da chiusure fatte dal concessionario.
    public int HopperContato = 0;
    public int HopperChiuso = 0;// 0: Nessuna attivita, 1: hopper chiuso, 2: Svuotato
    public double RientroHopper;
    public double DisplayCassetto;
    public double DisplaySaldoHopper;
    public String dataVerificato = "";
    public String note = "";
    public int changeVerificato;// 0: non verificato
    public double AAMS;
    public double Tasse;
    public double rete;
    public double Utile;
    public double utileLordo;
    public double VLT_AccumuloJackpot;
    public double mVarIncasso;// Totale entrate - uscite
    public double Cassetto;// Incasso che l'esattore deve portare in cassa senza ricariche e senza
    // accconti
    public double VLTBet;
    public double VLTPayout;
    public double VLTIN;
    public double VLTPayoutE;
    public double IncassoConScarto;
    public double TotEntrate;
    public double TotUscite;
    public double VLTWin;
    public double VLTGrossWin;
    public long IdConcessionario;
    public long IdDb;
    /**
     * Value 4 is a separate bit, so it can be combined with any of the three source codes held in
     * LetturaAutomatica.
     */
    public static final byte LETTURA_MANUALE = 0;
    public static final byte LETTURA_CAVO = 1;
    public static final byte LETTURA_DATAGATE = 2;
    public static final byte LETTURA_NEGATIVA = 4;
    /**
     * Codes for tipoSpesa; refreshOnere computes each _ALL code the same way as its base code.
     */
    private static final int TIPO_ONERE_GIORNALIERO = 1;
    private static final int TIPO_ONERE_PERCTOTIN = 2;
    private static final int TIPO_ONERE_PERCLOCALE = 3;
    private static final int TIPO_ONERE_GIORNALIERO_ALL = 5;
    private static final int TIPO_ONERE_PERCTOTIN_ALL = 6;
    private static final int TIPO_ONERE_PERCLOCALE_ALL = 7;

    public double ReteImporto;
    public double ReteImportoFisso;

    /**
     * Division by 100 always has a finite decimal result, so the unrounded BigDecimal.divide calls
     * in refreshOnere cannot throw ArithmeticException.
     */
    private static final BigDecimal DECIMAL_100 = new BigDecimal("100.00");

    /**
     * Whole days between DataUltimoIncasso and DataIncasso, or 0 when either string is empty;
     * refreshOnere uses it for the daily spesa.
     */
    public int giorniDaUltIncasso() {
        if (!DataIncasso.equals("") && !DataUltimoIncasso.equals(""))
            return (int) UtilityGateway.GetDayDiff(UtilityGateway.StringToDate(DataUltimoIncasso), UtilityGateway.StringToDate(DataIncasso));
        return 0;
    }

    public ClsApparecchio() {

    }

    /**
     * Codes 1 to 4 map to the four Comma values; 0 and any other code give nolCommaNone, which
     * CommaXml writes back as 0.
     */
    public ndEnumCls.nolCommaEnum CommaFromFile(int filevalue) {
        switch (filevalue) {

            case 1:
                return ndEnumCls.nolCommaEnum.nolComma6;

            case 2:
                return ndEnumCls.nolCommaEnum.nolComma7a;

            case 3:
                return ndEnumCls.nolCommaEnum.nolComma7b;

            case 4:
                return ndEnumCls.nolCommaEnum.nolComma7c;

            default:
                return ndEnumCls.nolCommaEnum.nolCommaNone;
        }
    }

    public int CommaXml() {
        // Switching on a null enum throws NullPointerException, so a missing Comma is first
        // replaced by nolCommaNone.
        if (Comma == null)
            Comma = ndEnumCls.nolCommaEnum.nolCommaNone;
        switch (Comma) {

            case nolComma6:
                return 1;

            case nolComma7a:
                return 2;

            case nolComma7b:
                return 3;

            case nolComma7c:
                return 4;

            default:
                return 0;
        }
    }

    /**
     * Codes are not contiguous; any unlisted code, including 0, becomes nolMobile, and TipoXml
     * writes nolMobile as 0, so 0 survives a read and write unchanged.
     */
    public ndEnumCls.nolTipoEnum TipoFromFile(int filevalue) {
        switch (filevalue) {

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

            case 40:
                return ndEnumCls.nolTipoEnum.nolRientro;

            case 20:
                return ndEnumCls.nolTipoEnum.nolSconto;

            case 30:
                return ndEnumCls.nolTipoEnum.nolSospeso;

            default:
                return ndEnumCls.nolTipoEnum.nolMobile;
        }
    }

    public int TipoXml() {

        switch (Tipo) {

            case nolScheda:
                return 1;

            case nolDedicato:
                return 2;

            case nolDistributore:
                return 15;

            case nolAccessorio:
                return 3;

            case nolCambiamonete:
                return 4;

            case nolSconto:
                return 20;

            case nolSospeso:
                return 30;

            case nolRientro:
                return 40;

            default:
                return 0;
        }
    }

    /**
     * Only code 1 selects the per-day rete; every other value falls back to the percentage type,
     * which ReteXml writes as 0.
     */
    public ndEnumCls.nolTipoReteEnum ReteFromFile(int filevalue) {
        switch (filevalue) {

            case 1:
                return ndEnumCls.nolTipoReteEnum.nolRetePerGiorno;

            default:
                return ndEnumCls.nolTipoReteEnum.nolRetePercentuale;
        }
    }

    public int ReteXml() {
        switch (ReteTipo) {

            case nolRetePerGiorno:
                return 1;

            default:
                return 0;
        }
    }

    /**
     * -1 reads as nolSI, 0 as nolNO and any other code as nolSISI, which PercNettoXml always
     * writes back as 1, so a stored 5 returns as 1.
     */
    public ndEnumCls.nolPercentualeSulNettoEnum PercNettoFromFile(int filevalue) {
        switch (filevalue) {

            case -1:
                return ndEnumCls.nolPercentualeSulNettoEnum.nolSI;

            case 0:
                return ndEnumCls.nolPercentualeSulNettoEnum.nolNO;

            default:
                return ndEnumCls.nolPercentualeSulNettoEnum.nolSISI;
        }
    }

    public int PercNettoXml() {
        switch (PercLocaleSuNetto) {

            case nolSI:
                return -1;

            case nolSISI:
                return 1;

            default:
                return 0;
        }
    }

    public double HopperSaldoRefill() {
        return HopperSaldoRefillLoc + HopperSaldoRefillSoc;
    }

    /**
     * Adds the refill entered in this session to the stored hopper refill balance.
     */
    public double hopperSaldoRefillAggiornato() {
        return HopperSaldoRefill() + RefillSocieta;
    }

    /**
     * Looks the concessionaire up by the numeric id turned into a string and returns its name.
     */
    public String ConcessionarioText() {
        return Costanti.Concessionari.GetConcessionarioById(String.valueOf(IdConcessionario)).nomeConcessionario;

    }

    public String MacroConcessionarioText() {
        return Costanti.Concessionari.GetConcessionarioById(String.valueOf(IdConcessionario)).GetMacro();
    }

    // FUNZIONI
    public String CommaText() {
        String getCommaEnum = "";
        String nome = "";

        // Every nolCommaEnum value shown here has a label, and nolCommaNone shows as "(nessuno)".
        switch (Comma) {

            case nolCommaNone:
                nome = "(nessuno)";
                break;

            case nolComma6:
                nome = "Comma 6";
                break;

            case nolComma7a:
                nome = "Comma 7a";
                break;

            case nolComma7b:
                nome = "Comma 7b";
                break;

            case nolComma7c:
                nome = "Comma 7c";
                break;
        }
        getCommaEnum = nome;
        return getCommaEnum;

    }

    public String TipoText() {
        String getTipoEnum = "";
        String nome = "";

        // Only the four listed types get a label; accessory, change, discount and other types
        // return an empty string.
        switch (Tipo) {

            case nolMobile:
                nome = "Mobile";
                break;

            case nolScheda:
                nome = "Scheda";
                break;

            case nolDedicato:
                nome = "Dedicato";
                break;

            case nolDistributore:
                nome = "Distributore";
                break;
        }
        getTipoEnum = nome;
        return getTipoEnum;
    }

    public String TipoReteText() {
        String getTipoReteEnum = "";
        String nome = "";

        switch (ReteTipo) {

            case nolRetePercentuale:
                // A positive percentage shows as " 12.5%", while zero or a negative value shows "
                // Man".
                nome = PercRete > 0 ? " " + PercRete + "%" : " Man";
                break;

            case nolRetePerGiorno:
                nome = " " + utility.MAIN_Format(Double.valueOf(ReteImportoFisso)) + " / giorno ";
                break;
        }
        getTipoReteEnum = nome;
        return getTipoReteEnum;
    }

    /**
     * Besides returning the label, the cash case clears cnOld of counter C1, matching what Refresh
     * does for cash.
     */
    public String TipoIncassoText() {
        switch (TipoIncasso) {
            case -1:
                return "(Accessorio)";
            case 0:
                Contatori.Item("C1").cnOld = 0.0;
                return "Contanti";
            case 1:
                return "Contamonete";
            case 2:
                return "1 Contatore";
            case 3:
                return "2 Contatori Diff.";
            case 4:
                return "3 Contatori Diff.";
            case 5:
                return "2 Contatori Somma";
            case 6:
                return "3 Contatori Somma";
            case 7:
                return "4 Contatori (E+M)";
            case 8:
                return "Prova";
            case 9:
                return "VLT - Cassa";
            case 10:
                return "VLT - Competenza";
        }
        return "";
    }

    /**
     * Returns the label of the counter at the 1-based indice for the current scheme; an indice
     * outside the scheme gives an empty string.
     */
    public String TipoIncassoNomeContatore(int indice) {
        switch (TipoIncasso) {
            case -1:
                return "(Accessorio)";
            case 0:
                Contatori.Item("C1").cnOld = 0.0;
                return "Contanti";
            case 1:
                return "Contamonete";
            case 2:
                return "Contatore";
            case 3:
                switch (indice) { // 2 Contatori Diff
                    case 1:
                        return "IN";
                    case 2:
                        return "OUT";
                }
                return "";
            case 4:
                switch (indice) { // 3 Contatori Diff
                    case 1:
                        return "Cont. 1";
                    case 2:
                        return "Cont. 2";
                    case 3:
                        return "Cont.3";
                }
                return "";
            case 5:
                switch (indice) { // 2 Contatori Somma
                    case 1:
                        return "Cont. 1";
                    case 2:
                        return "Cont. 2";
                }
                return "";
            case 6:
                switch (indice) { //3 Contatori Somma
                    case 1:
                        return "Cont. 1";
                    case 2:
                        return "Cont. 2";
                    case 3:
                        return "Cont.3";
                }
                return "";
            case 7:
                switch (indice) { // 4 Contatori E+M
                    case 1:
                        return "IN";
                    case 2:
                        return "OUT";
                    case 3:
                        return "IN (Mec)";
                    case 4:
                        return "OUT (Mec)";
                }
                return "";
            case 8:
                return "Prova";
            case 9:
                switch (indice) { // VLT Contatore Cassa
                    case 1:
                        return "IN";
                    case 2:
                        return "Payout";
                    case 3:
                        return "Bet";
                    case 4:
                        return "Payout Eff.";
                }
                return "";
            case 10:
                switch (indice) {
                    case 1:
                        return "Bet";
                    case 2:
                        return "Win";
                    case 3:
                        return "Cash In";
                }
                return "";
        }
        return "";
    }

    /**
     * Reset clears cnNew of C1 up to this count, so for TipoIncasso 8, -1 or an unknown code it
     * clears no counter.
     */
    public int TipoIncassoNumContatori() {
        switch (TipoIncasso) {
            case 0:
            case 1:
            case 2:
                return 1;
            case 3:
            case 5:
                return 2;
            case 4:
            case 6:
            case 10:
                return 3;
            case 7:
            case 9:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Only nolSISI counts as net; nolSI and nolNO both show "Lordo".
     */
    public String PercLocaleSuNettoText() {
        String getPercentualeSulNettoEnum = "";
        String nome = "";

        switch (PercLocaleSuNetto) {

            case nolSISI:
                nome = "netto";
                break;

            default:
                nome = "Lordo";
                break;
        }
        getPercentualeSulNettoEnum = nome;
        return getPercentualeSulNettoEnum;
    }

    public String PercDivisioneText() {
        String getPercDivisione = "";
        switch (PercLocaleSuNetto) {
            case nolSISI:
                getPercDivisione = "Netto " + PercDivisione + "%";
                break;
            default:
                getPercDivisione = "Lordo " + PercDivisione + "%";
                break;
        }
        return getPercDivisione;
    }

    /**
     * A negative refill means money was taken back out of the hopper.
     */
    public String HopperRefillSocText() {
        if (RefillSocieta < 0)
            return "Recuperato";
        return "Effettuato";
    }

    public String HopperRefillLocText() {
        if (RefillLocale < 0)
            return "Recuperato";
        return "Effettuato";
    }

    /**
     * Matching ignores case; null, empty and unknown strings all give 7, and several codes share a
     * group, such as the three C7 codes all giving 2.
     */
    public int ToCategoria(String tiptxt) {

        int getCategoria = 0;
        if (tiptxt == null || tiptxt.equals(""))
            return 7;
        if (tiptxt.equalsIgnoreCase("NSL"))
            getCategoria = 0;
        else if (tiptxt.equalsIgnoreCase("VLT"))
            getCategoria = 1;
        else if (tiptxt.equalsIgnoreCase("C7A"))
            getCategoria = 2;
        else if (tiptxt.equalsIgnoreCase("C7B"))
            getCategoria = 2;
        else if (tiptxt.equalsIgnoreCase("C7C"))
            getCategoria = 2;
        else if (tiptxt.equalsIgnoreCase("MOB"))
            getCategoria = 3;
        else if (tiptxt.equalsIgnoreCase("SCH"))
            getCategoria = 3;
        else if (tiptxt.equalsIgnoreCase("DIS"))
            getCategoria = 4;
        else if (tiptxt.equalsIgnoreCase("CHA"))
            getCategoria = 5;
        else if (tiptxt.equalsIgnoreCase("ACC"))
            getCategoria = 6;

        else
            getCategoria = 7;
        return getCategoria;
    }

    /**
     * Groups 3, 6 and 7, including unknown categories, all fall through to the accessory icon.
     */
    public int Icon() {
        switch (ToCategoria(Categoria)) {
            case 0:
            case 2:
                return R.drawable.cash_icon_awp;
            case 1:
                return R.drawable.icn_vlt;
            case 4:
            case 5:
                return R.drawable.cash_icon_distributori;
            default:
                return R.drawable.cash_icon_accessori;
        }
    }

    public boolean periodoContatoriFinali() {
        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January and 12 for December.
        int mese = Calendar.getInstance().get(Calendar.MONTH) + 1;
        return mese == 12 || mese == 1 || mese == 2;
    }

    /**
     * Adds the FA1 and FA2 year-end counters only to nolDedicato machines, only from December to
     * February, and only when no FA counter exists yet, so repeated calls add no duplicates.
     */
    public void addContatoriFineAnno() {
        if (Contatori.countTipo("FA") == 0 && Tipo == ndEnumCls.nolTipoEnum.nolDedicato) {
            int mese = Calendar.getInstance().get(Calendar.MONTH) + 1;
            if (mese == 12 || mese == 1 || mese == 2) {
                ClsContatore fa1 = new ClsContatore();
                ClsContatore fa2 = new ClsContatore();
                fa1.Tipo = "FA1";
                fa2.Tipo = "FA2";
                Contatori.Add(fa1);
                Contatori.Add(fa2);
            }
        }
    }


    public double HopperCaricaIniziale() {
        return HopperSaldoLoc + HopperSaldoSoc;
    }

    public double HopperCaricaInizialeLocale() {
        return HopperSaldoLoc + HopperSaldoRefillLoc;
    }

    public double HopperCaricaInizialeSocieta() {
        return HopperSaldoSoc + HopperSaldoRefillSoc;
    }

    /**
     * Includes this session's refills, while HopperSaldoCorrente leaves them out: with Loc 50, Soc
     * 100, RefillLoc 0, RefillSoc 20 and RefillSocieta 30 this gives 200 and the current balance
     * gives 170.
     */
    public double HopperSaldoAggiornato() {
        return HopperSaldoLoc + HopperSaldoSoc
                + (RefillLocale + RefillSocieta)
                + (HopperSaldoRefillLoc + HopperSaldoRefillSoc);
    }

    public double HopperSaldoCorrente() {
        return HopperSaldoLoc + HopperSaldoSoc + (HopperSaldoRefillLoc + HopperSaldoRefillSoc);
    }

    public double HopperSaldoAggiornatoSoc() {
        return HopperSaldoSoc + HopperSaldoRefillSoc + RefillSocieta;
    }

    public double HopperSaldoAggiornatoLoc() {
        return HopperSaldoLoc + HopperSaldoRefillLoc + RefillLocale;
    }

    public double HopperRecuperoDaChiusura() {
        return HopperSaldoSoc + HopperSaldoRefillSoc;
    }

    /**
     * Clamps at zero: IncassoConScarto 100, acconto U 30 and RefillSocieta 80 give -10, so 0 is
     * returned.
     */
    public double CassettoTeorico() {
        double returnValue = IncassoConScarto - Acconti.Item("U").Importo - RefillSocieta;
        if (returnValue < 0)
            return 0;
        return IncassoConScarto - Acconti.Item("U").Importo - RefillSocieta;

    }

    /**
     * Runs a full Refresh first, so each call also rewrites every derived field.
     */
    public double Incasso() {
        Refresh();
        return mVarIncasso;
    }

    public void CalcolaRefillChange() {
        if (Categoria.equals("CHA")) {
        }
    }

    /**
     * Sums the hopper counters reached through the mcheck keys CH1 to CHn, then splits the total
     * between company and venue refill; CHA machines are skipped.
     */
    public void CalcolaRefillContatori() {
        double totale = 0.0;

        if (!Categoria.equals("CHA")) {
            if (ContatoriHopper.Count() != 0) {

                for (int x = 1; x <= ContatoriHopper.cCol.size(); x++) {
                    String key = ContatoriHopper.mcheck.get("CH" + x);
                    totale += ContatoriHopper.cCol.get(key).Valore();
                }

                // RefillLocale takes the remainder after rounding, so the two refills always add
                // up to the counter total.
                if (PercHopper > 0) {
                    RefillSocieta = roundTwoDecimals((1 - (PercHopper / 100)) * totale);
                    RefillLocale = totale - RefillSocieta;

                } else {
                    // Without a percentage, a split typed by the user is kept when it matches the
                    // total, for example 20 local and 80 company of 100; any mismatch, such as 20
                    // and 50, moves the whole 100 to the company.
                    if (RefillSocieta + RefillLocale != totale) {
                        RefillSocieta = totale;
                        RefillLocale = 0.0;
                    } else
                        RefillSocieta = totale - RefillLocale;

                }
            }
        }

    }

    /**
     * Clears the counter type and every collection, then recomputes, so all derived totals reflect
     * empty counters.
     */
    public void New() {
        TipoIncasso = 0;
        Change = new ColChange();
        Contatori = new ColContatori();
        ContatoriHopper = new ColContatori();
        Acconti = new ColAcconti();
        Ricambi = new ColRicambi();
        Refresh();
    }

    /**
     * Rounds half-up to at most two decimals, for example 12.3456 to 12.35; the decimal separator
     * is forced to '.' so Double.valueOf can parse the text even where the default locale uses a
     * comma.
     */
    public double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        twoDForm.setRoundingMode(RoundingMode.HALF_UP);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        twoDForm.setDecimalFormatSymbols(symbols);
        return Double.valueOf(twoDForm.format(d));

    }

    /**
     * Under the ATHOP setting the hopper balance is inferred from the displayed cash: current
     * balance 200, Incasso 500, DisplayCassetto 450 and acconto U 20 give 230, and ATREF then sets
     * RefillSocieta to 230 - 200 = 30.
     */
    public void CalcolaRefillDaSaldo() {
        if (utility.MAIN_GetSetting("ATHOP") > 0 && DisplayCassetto > 0)
            DisplaySaldoHopper = HopperSaldoCorrente() + (Incasso() - DisplayCassetto - Acconti.Item("U").Importo);
        if (utility.MAIN_GetSetting("ATREF") > 0) {

            // RefillSocieta is zeroed first, so a displayed balance of zero or less leaves no
            // company refill.
            RefillSocieta = 0.0;

            if (DisplaySaldoHopper > 0)
                RefillSocieta = DisplaySaldoHopper - HopperSaldoCorrente();
        }
        if (utility.MAIN_GetSetting("ATRIM") > 0) {
            RefillSocieta = RefillSocieta + RefillPagati;
            if (utility.MAIN_GetSetting("ATHOP") > 0) {
                DisplaySaldoHopper = DisplaySaldoHopper + RefillRimborsati;
            }
        }
    }

    /**
     * Recomputes every derived total from the counters in a fixed order: the income and outgoings,
     * then Cassetto, taxes and rete, Utile, the acconti and hopper adjustments, and finally spesa.
     */
    public void Refresh() {
        mVarIncasso = 0.0;
        Cassetto = 0.0;
        Tasse = 0.0;

        // A negative PercRete keeps the previous rete value unless the machine is nolComma6.
        if (PercRete > -1) {
            rete = 0.0;
        }
        if (Comma == ndEnumCls.nolCommaEnum.nolComma6) {
            rete = 0.0;
        }

        AAMS = 0.0;
        TotEntrate = 0.0;
        TotUscite = 0.0;
        Utile = 0.0;
        VLTBet = 0.0;
        VLTIN = 0.0;
        VLTPayout = 0.0;
        VLTPayoutE = 0.0;
        VLTWin = 0.0;
        VLTGrossWin = 0.0;

        // A suspended collection that has not been worked keeps all totals at zero.
        if (IdIncassoSospeso > 0 && progressivo == 0)
            return;
        // Con BLOFOTO si usano i contatori con suffisso temp_foto, se presenti
        String c1 = "C1", c2 = "C2", c3 = "C3", c4 = "C4";

        // Each counter switches to its temp_foto copy on its own, so C1 may use the copy while C2
        // still uses the plain counter.
        if (utility.MAIN_GetSetting("BLOFOTO") > 0) {
            if (Contatori.KeyExist("C1" + "temp_foto"))
                c1 = c1 + "temp_foto";
            if (Contatori.KeyExist("C2" + "temp_foto"))
                c2 = c2 + "temp_foto";
            if (Contatori.KeyExist("C3" + "temp_foto"))
                c3 = c3 + "temp_foto";
            if (Contatori.KeyExist("C4" + "temp_foto"))
                c4 = c4 + "temp_foto";
        }

        switch (TipoIncasso) {

            case 0:// CONTANTI
                // For cash the old reading is forced to 0, so cnNew holds the amount collected
                // directly.
                Contatori.Item(c1).cnOld = 0.0;
                if (!Contatori.Item(c1).Coerente())
                    break;
                TotEntrate = Contatori.Item(c1).cnNew;
                break;

            // Case 1 has no statements and falls through to the single counter case.
            case 1:

            case 2://'1 CONTATORE
                if (!Contatori.Item(c1).Coerente())
                    break;
                TotEntrate = Contatori.Item(c1).Valore();
                TotUscite = 0.0;
                break;

            // Test mode falls through to the two-counter IN and OUT calculation.
            case 8:// PROVA

            case 3: //' 2 CONTATORI IN E OUT
                if (Contatori.Item(c1).Coerente() && Contatori.Item(c2).Coerente()) {
                    TotEntrate = Contatori.Item(c1).Valore();
                    TotUscite = Contatori.Item(c2).Valore();
                }
                break;

            case 4: //' 3 CONTATORI in DIFF
                if (Contatori.Item(c1).Coerente() && Contatori.Item(c2).Coerente()) {

                    TotEntrate = Contatori.Item(c1).Valore();
                    TotUscite = Contatori.Item(c2).Valore()
                            + Contatori.Item(c3).Valore();

                }
                break;

            case 5: //' 2 CONTATORI somma

                if (!(Contatori.Item(c1).Coerente() && Contatori.Item(c2).Coerente()))
                    break;
                TotEntrate = Contatori.Item(c1).Valore()
                        + Contatori.Item(c2).Valore();

                TotUscite = 0.0;
                break;

            case 6: //' 3 CONTATORI somma

                if (!(Contatori.Item(c1).Coerente() && Contatori.Item(c2).Coerente()))
                    break;
                TotEntrate = Contatori.Item(c1).Valore()
                        + Contatori.Item(c2).Valore()
                        + Contatori.Item(c3).Valore();

                TotUscite = 0.0;
                break;

            case 7: //' 4 CONTATORI E+M
                // C1 and C2 give the totals first; without NOMEC, C3 and C4 replace them whenever
                // all four values are non-negative.
                if (Contatori.Item(c1).Valore() >= 0.0 && Contatori.Item(c2).Valore() >= 0.0) {

                    TotEntrate = Contatori.Item(c1).Valore();
                    TotUscite = Contatori.Item(c2).Valore();
                }

                // Senza NOMEC il totale usa i contatori C3 e C4
                if (utility.MAIN_GetSetting("NOMEC") == 0) {
                    if (Contatori.Item(c3).Valore() >= 0.0
                            && Contatori.Item(c4).Valore() >= 0.0 && Contatori.Item(c1).Valore() >= 0.0
                            && Contatori.Item(c2).Valore() >= 0.0) {
                        TotEntrate = Contatori.Item(c3).Valore();
                        TotUscite = Contatori.Item(c4).Valore();
                    }
                }

                break;

            // The VLT cases fill only the VLT fields and leave TotEntrate and TotUscite at zero,
            // so taxes and percentage rete computed from TotEntrate stay zero for them.
            case 9: // VLT conrollo cassa
                VLTIN = Contatori.Item(c1).Valore();
                VLTPayout = Contatori.Item(c2).Valore();
                VLTBet = Contatori.Item(c3).Valore();
                VLTPayoutE = Contatori.Item(c4).Valore();

                break;

            case 10: // VLT Competenza
                VLTBet = Contatori.Item(c1).Valore();
                VLTWin = Contatori.Item(c2).Valore();
                VLTGrossWin = VLTBet - VLTWin;

                break;

            default:
                break;
        }

        // For non-VLT machines the scrap is taken out and then added back: 1000 in, 700 out and
        // Scarto 10 give mVarIncasso 290 and IncassoConScarto 300; VLT machines leave
        // IncassoConScarto untouched and stay at zero for TipoIncasso values other than 0, 9 and
        // 10.
        if (!Categoria.equals("VLT")) {
            mVarIncasso = TotEntrate - TotUscite - Scarto;

            mVarIncasso = utility.roundTwoDecimals(mVarIncasso);
            IncassoConScarto = mVarIncasso + Scarto;
        } else {
            switch (TipoIncasso) {
                case 0: // MANUALE
                    mVarIncasso = TotEntrate;
                    break;
                case 9: // MACCHINA
                    mVarIncasso = VLTIN - VLTPayout;
                    break;
                case 10:
                    mVarIncasso = VLTBet - VLTWin;
                    break;
            }
        }
        // Hopper counters feed the refill split only for nolComma6 machines.
        if (ContatoriHopper.Count() > 0 && Comma == ndEnumCls.nolCommaEnum.nolComma6)
            CalcolaRefillContatori();

        // Cash to hand in is the takings less the net refill, floored at zero: 290 - (50 - 20)
        // gives 260.
        Cassetto = mVarIncasso - (RefillSocieta - RefillLocale);
        if (Cassetto < 0)
            Cassetto = 0.0;

        if (Comma == ndEnumCls.nolCommaEnum.nolComma6) {

            // Both taxes are percentages of gross income, not of the net takings: TotEntrate 1000
            // with PercTassePreu 5 gives Tasse 50.
            Tasse = roundTwoDecimals((TotEntrate / 100) * PercTassePreu);
            AAMS = roundTwoDecimals((TotEntrate / 100) * PerTasseAAMS);

            if (ReteTipo == ndEnumCls.nolTipoReteEnum.nolRetePerGiorno) {

                // The per-day rete needs both dates and non-zero takings: ReteImportoFisso 3.5
                // over 7 days gives 24.5.
                if (!"".equals(DataUltimoIncasso) && !"".equals(DataIncasso) && mVarIncasso != 0) {
                    int diffgg = (int) UtilityGateway.GetDayDiff(UtilityGateway.StringToDate(DataUltimoIncasso), UtilityGateway.StringToDate(DataIncasso));
                    rete = ReteImportoFisso * diffgg;
                }
            } else if (PercRete > 0.0) {
                rete = roundTwoDecimals((TotEntrate / 100) * PercRete);
            }
        }
        // Outside nolComma6 the rete is always per-day; when only PercRete is set it is used as
        // the daily amount and copied into ReteImportoFisso, so later calls take the first branch.
        if (Comma != ndEnumCls.nolCommaEnum.nolComma6 && ReteImportoFisso > 0) {
            ReteTipo = ndEnumCls.nolTipoReteEnum.nolRetePerGiorno;
            if (!"".equals(DataUltimoIncasso) && !"".equals(DataIncasso)) {
                int diffgg = (int) UtilityGateway.GetDayDiff(UtilityGateway.StringToDate(DataUltimoIncasso), UtilityGateway.StringToDate(DataIncasso));
                rete = ReteImportoFisso * diffgg;
            }
        } else if (Comma != ndEnumCls.nolCommaEnum.nolComma6 && PercRete > 0) {
            ReteTipo = ndEnumCls.nolTipoReteEnum.nolRetePerGiorno;
            if (!"".equals(DataUltimoIncasso) && !"".equals(DataIncasso)) {
                int diffgg = (int) UtilityGateway.GetDayDiff(UtilityGateway.StringToDate(DataUltimoIncasso), UtilityGateway.StringToDate(DataIncasso));
                rete = PercRete * diffgg;
                ReteImportoFisso = PercRete;
            }

        }

        Utile = mVarIncasso - Tasse - rete - AAMS;

        // Under UAAU the used acconto U copies acconto P, capped at the takings: P 300 with
        // takings 200 gives U 200.
        if (utility.MAIN_GetSetting("UAAU") > 0 && Acconti.Item("P").Importo > 0.0 && mVarIncasso > 0) {

            Acconti.AddIfNotExist("U").Importo = Acconti.mCol.get("P").Importo;

            if (Acconti.Item("U").Importo > mVarIncasso)
                Acconti.Item("U").Importo = mVarIncasso;

        }
        // UAAUT runs after UAAU and copies P without a cap, so with both settings on the cap above
        // is overwritten.
        if (utility.MAIN_GetSetting("UAAUT") > 0 && mVarIncasso > 0 && Acconti.mCol.get("P") != null) {

            Acconti.AddIfNotExist("U").Importo = Acconti.mCol.get("P").Importo;

        }

        // Under HOPRIAT or HOPRIATP the stored company refill is recovered as a negative
        // RefillSocieta when there are takings (or a CHA machine already collected) and no
        // positive refill was entered; Cassetto above still used the earlier RefillSocieta and
        // reflects this only on the next Refresh.
        if ((utility.MAIN_GetSetting("HOPRIAT") > 0 || utility.MAIN_GetSetting("HOPRIATP") > 0)
                && HopperSaldoRefillSoc != 0 && (mVarIncasso > 0
                || (utility.MAIN_GetSetting("HOPRCHA") > 0 && Categoria.equals("CHA")
                && Costanti.curLocale.StatoAttivita().contains("INC")))
                && RefillSocieta <= 0
                && (utility.MAIN_GetSetting("HOPRIATP") == 0 || HopperSaldoRefillSoc > 0)) {
            RefillSocieta = HopperSaldoRefillSoc * -1;
        }

        // This variant needs takings at least equal to the absolute refill balance and ignores the
        // current RefillSocieta: a balance of 120 with takings of 100 passes the rule above but
        // not this one.
        if ((utility.MAIN_GetSetting("HOPRIA") > 0 || utility.MAIN_GetSetting("HOPRIAP") > 0)
                && HopperSaldoRefillSoc != 0 && ((mVarIncasso >= Math.abs(HopperSaldoRefillSoc))
                || (utility.MAIN_GetSetting("HOPRCHA") > 0 && Categoria.equals("CHA")
                && Costanti.curLocale.StatoAttivita().contains("INC")))
                && (utility.MAIN_GetSetting("HOPRIAP") == 0 || HopperSaldoRefillSoc > 0)) {
            RefillSocieta = HopperSaldoRefillSoc * -1;
        }

        // Test collections report zero takings, while Utile, Cassetto and the taxes keep the
        // values computed above.
        if (TipoIncasso == 8)
            mVarIncasso = 0.0;
        // Runs last so the spesa sees the final mVarIncasso, which is zero in test mode and so
        // gives no spesa.
        refreshOnere();
    }

    /**
     * Returns an empty string when Utile and the company share are both non-negative; otherwise it
     * returns a prompt listing the C1 and C2 readings, with temp_foto counters under BLOFOTO, and
     * IncassoNegativo relies on this.
     */
    public String ControllaIncasso() {
        Refresh();
        String str = "";

        // ParteSocieta() refreshes again, so each check below recomputes all totals.
        if (Utile >= 0 && ParteSocieta() >= 0)
            return str;
        if (Utile < 0)
            str += "Utile ";
        if (ParteSocieta() < 0)
            str += (!str.equals("") == true ? "e " : "") + "Parte Societa' ";

        str += "in negativo. Vuoi resettare l'incasso?";

        String TE = "";
        if (utility.MAIN_GetSetting("BLOFOTO") > 0)
            TE = "temp_foto";
        double C1Old = Contatori.Item("C1" + TE).cnOld;
        double C1New = Contatori.Item("C1" + TE).cnNew;
        double C2Old = Contatori.Item("C2" + TE).cnOld;
        double C2New = Contatori.Item("C2" + TE).cnNew;

        str += "\n\n";
        str += "Contatore IN precedente: " + C1Old;
        str += "\n";
        str += "Contatore IN inserito: " + C1New;
        str += "\n";
        str += "Parziale IN: " + (C1New - C1Old);
        str += "\n\n";
        str += "Contatore OUT precedente: " + C2Old;
        str += "\n";
        str += "Contatore OUT inserito: " + C2New;
        str += "\n";
        str += "Parziale OUT: " + (C2New - C2Old);

        return str;
    }

    /**
     * Null dates are first replaced by empty strings, and "0" is returned when either is missing.
     */
    public String GiorniDaUltimoIncasso() {
        if (DataUltimoIncasso == null)
            DataUltimoIncasso = "";

        if (DataIncasso == null)
            DataIncasso = "";

        if (DataUltimoIncasso.equals("") || DataIncasso.equals(""))
            return "0";

        long giorni = UtilityGateway.GetDayDiff(UtilityGateway.StringToDate(DataUltimoIncasso), UtilityGateway.StringToDate(DataIncasso));

        return String.valueOf(giorni);
    }

    /**
     * Only counter schemes that record outgoings give a win percentage: 700 out of 1000 gives 70;
     * with both totals at 0 the ratio is NaN and Math.round returns 0.
     */
    public double PercentualeVincita() {
        double tempVar = 0.0;
        switch (TipoIncasso) {

            case 3: //' 2 CONTATORI IN E OUT

            case 4: //' 3 CONTATORI in DIFF

            case 7: //' 4 CONTATORI E+M

            case 8: //' PROVA


                tempVar = Math.round((TotUscite / TotEntrate) * 100);

                break;
        }
        return tempVar;
    }

    /**
     * Acts only once per session, while progressivo is 0: the log entry is written while
     * progressivo is still 0, then a new progressivo is taken and DataIncasso is set, also on the
     * current venue.
     */
    public void SetOn(Context ctx) {
        if (progressivo == 0) {
            new ClsLogItem("Contabilita apparecchio", "Lavorato " + Etichetta() + " (" + StatoAttivita() + ") ", "I", progressivo, utility.ConvertDouble(QuotaEsattore()), "0");

            progressivo = Costanti.LocalSetting.GetNextProgressivo(ctx);
            // Suspended collections keep the installation date unless ICSDI is set; otherwise the
            // current time in yyyyMMddHHmm format is used.
            if (IdIncassoSospeso > 0 && utility.MAIN_GetSetting("ICSDI") == 0)
                DataIncasso = DataInstallazione;
            else {
                DataIncasso = utility.GetCurrentDate("yyyyMMddHHmm");
                if (Costanti.curLocale != null)
                    Costanti.curLocale.DataIncasso = this.DataIncasso;
            }
        }
    }

    public double ParteSocieta() {
        return ParteSocieta(true);
    }

    /**
     * With nolComma6 and nolNO the venue's gross share is taken from TotEntrate: TotEntrate 1000
     * and PercDivisione 40 give a venue share of 400 and a company share of Utile - 400 - Bonus;
     * otherwise the company gets net × (1 - PercDivisione/100) - Bonus, so net 500 gives 300 -
     * Bonus.
     */
    public double ParteSocieta(boolean calcola) {
        if (calcola)
            Refresh();
        double toret = 0.0;
        if (Comma == ndEnumCls.nolCommaEnum.nolComma6 && PercLocaleSuNetto == ndEnumCls.nolPercentualeSulNettoEnum.nolNO) {

            toret = (mVarIncasso - Tasse - rete - AAMS)
                    - roundTwoDecimals(TotEntrate
                    - roundTwoDecimals(TotEntrate / 100 * (100 - PercDivisione))) - Bonus;
        } else
            toret = roundTwoDecimals(roundTwoDecimals(mVarIncasso - Tasse - rete - AAMS) * (1 - (PercDivisione / 100)) - Bonus);
        // The share is rounded half-up to cents and then increased by onere plus spesa, so those
        // charges go to the company side.
        return new BigDecimal(toret).setScale(2, BigDecimal.ROUND_HALF_UP).add(totaleOnereConSpesa()).doubleValue();

    }

    /**
     * onere is only set from outside; spesa is recomputed by refreshOnere; parteLocaleLorda is
     * written by ParteLocale and read back by refreshOnere.
     */
    private BigDecimal onere = BigDecimal.ZERO;
    private int tipoSpesa = 0;
    private BigDecimal valoreSpesa = BigDecimal.ZERO;
    private BigDecimal spesa = BigDecimal.ZERO;
    private BigDecimal parteLocaleLorda = BigDecimal.ZERO;

    public double ParteLocale() {
        return ParteLocale(true);
    }

    /**
     * The venue share is the net less the company share before charges, minus onere and spesa: net
     * 500, base company share 300 and charges 10 make ParteSocieta 310 and ParteLocale 190, which
     * together give the 500.
     */
    public double ParteLocale(boolean calcola) {
        if (calcola)
            Refresh();
        if (Comma == ndEnumCls.nolCommaEnum.nolComma6 && PercLocaleSuNetto == ndEnumCls.nolPercentualeSulNettoEnum.nolNO) {
            parteLocaleLorda = new BigDecimal(roundTwoDecimals(TotEntrate
                    - roundTwoDecimals(TotEntrate / 100 * (100 - PercDivisione))) + Bonus);
        } else {
            // Bonus is added and subtracted again, so only ParteSocieta is taken off the rounded
            // net; since that share already contains the charges, adding them back leaves the
            // gross venue share.
            parteLocaleLorda = new BigDecimal(roundTwoDecimals(roundTwoDecimals(mVarIncasso - Tasse - rete - AAMS) - (ParteSocieta(calcola) + Bonus) + Bonus));
            parteLocaleLorda = parteLocaleLorda.add(totaleOnereConSpesa());
        }
        parteLocaleLorda = parteLocaleLorda.setScale(2, BigDecimal.ROUND_HALF_EVEN);

        return parteLocaleLorda.subtract(totaleOnereConSpesa()).doubleValue();
    }

    /**
     * Recomputes spesa from tipoSpesa and valoreSpesa, only for nolComma6 machines with non-zero
     * takings; in every other case it stays zero.
     */
    private void refreshOnere() {
        this.spesa = BigDecimal.ZERO;
        if (tipoSpesa != 0 && mVarIncasso != 0.0 && Comma == ndEnumCls.nolCommaEnum.nolComma6) {
            switch (tipoSpesa) {
                case TIPO_ONERE_PERCTOTIN:
                case TIPO_ONERE_PERCTOTIN_ALL:
                    BigDecimal totEntrate = new BigDecimal(this.TotEntrate).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                    // valoreSpesa is a percentage of TotEntrate rounded to cents: 2 on 1000.00
                    // gives 20.00.
                    this.spesa = this.valoreSpesa.multiply(totEntrate).divide(DECIMAL_100);
                    break;
                case TIPO_ONERE_PERCLOCALE:
                case TIPO_ONERE_PERCLOCALE_ALL:
                    // ricalcola la parte locale lorda prima di usarla
                    this.ParteLocale(false);
                    BigDecimal parteLocale = parteLocaleLorda.setScale(2, BigDecimal.ROUND_HALF_EVEN);
                    spesa = valoreSpesa.multiply(parteLocale).divide(DECIMAL_100);
                    break;
                case TIPO_ONERE_GIORNALIERO:
                case TIPO_ONERE_GIORNALIERO_ALL:
                    BigDecimal giorni = new BigDecimal(giorniDaUltIncasso());
                    this.spesa = valoreSpesa.multiply(giorni);
                    break;
                default:
                    this.spesa = BigDecimal.ZERO;
                    break;
            }
        }
        // ROUND_UP rounds away from zero, so 1.231 becomes 1.24.
        this.spesa = spesa.setScale(2, BigDecimal.ROUND_UP);
    }

    public BigDecimal getOnere() {
        return onere;
    }

    public void setOnere(BigDecimal onere) {
        // A null value is stored as zero with two decimals; the other setters below do the same.
        this.onere = (onere == null) ? BigDecimal.ZERO.setScale(2) : onere;

    }

    public BigDecimal getSpesa() {
        return spesa;
    }

    public void setSpesa(BigDecimal spesa) {
        this.spesa = (spesa == null) ? BigDecimal.ZERO.setScale(2) : spesa;

    }

    public int getTipoSpesa() {
        return tipoSpesa;
    }

    public BigDecimal getValoreSpesa() {
        return valoreSpesa;
    }

    public void setTipoSpesa(int tipoSpesa) {
        this.tipoSpesa = tipoSpesa;
    }

    /**
     * Uses its own numbering, different from ToCategoria: here 2 to 4 are the separate Comma 7
     * groups and 0 gives an empty string.
     */
    public String CatToText(int idCat) {
        String catString = "";
        switch (idCat) {
            case 0:
                break;

            case 1:
                catString = "VLT";
                break;
            case 2:
                catString = "Comma 7a";
                break;
            case 3:
                catString = "Comma 7b";
                break;
            case 4:
                catString = "Comma 7c";
                break;
            case 5:
                catString = "Mobile";
                break;
            case 6:
                catString = "Scheda";

                break;
            case 7:
                catString = "Distributore";
                break;

            case 8:
                catString = "Change";
                break;

            case 9:
                catString = "Accessorio";
                break;
        }

        return catString;

    }

    public void setValoreSpesa(BigDecimal valoreSpesa) {
        this.valoreSpesa = (valoreSpesa == null) ? BigDecimal.ZERO.setScale(2) : valoreSpesa;

    }

    /**
     * setScale(2) with no rounding mode throws ArithmeticException if the sum needs rounding, so
     * onere and spesa must carry at most two decimals.
     */
    public BigDecimal totaleOnereConSpesa() {
        return this.onere.add(this.spesa).setScale(2);
    }

    public boolean hasOnere() {
        // compareTo ignores scale, so 0.00 counts as no onere.
        return this.onere.compareTo(BigDecimal.ZERO) != 0;
    }

    public boolean hasSpesa() {
        return this.spesa.compareTo(BigDecimal.ZERO) != 0;
    }

    /**
     * Drops the leading separator, turning "/INC/REF" into "INC/REF".
     */
    public String StatoAttivitaApp() {
        String stato = StatoAttivita();
        if (stato.length() > 0 && stato.charAt(0) == '/')
            stato = stato.substring(1);

        return stato;
    }

    public String Etichetta() {
        return Codice + " " + Nome;
    }

    public String EtichettaGua() {
        return codiceApparecchio() + " " + Nome;
    }

    public boolean IncassoNegativo() {
        return (!ControllaIncasso().equals(""));
    }

    /**
     * Counts as collected from the portal only when the machine was worked, has takings or
     * counters, and LetturaAutomatica is exactly LETTURA_DATAGATE.
     */
    public boolean incassatoDaPortale() {
        return (IncassoConScarto != 0 || contatoriInseriti()) && this.progressivo > 0 && this.LetturaAutomatica == LETTURA_DATAGATE;

    }

    /**
     * Reads the plain C1 and C2 counters even when temp_foto copies exist, and treats a missing
     * counter as not entered.
     */
    private boolean contatoriInseriti() {
        ClsContatore contatore = this.Contatori.Item("C1");
        ClsContatore contatore2 = this.Contatori.Item("C2");
        if (contatore != null && contatore.cnNew > 0) return true;
        if (contatore2 != null && contatore2.cnNew > 0) return true;
        return false;
    }

    /**
     * Builds a tag string such as "/INC/ACC/REF", one tag for each kind of activity present.
     */
    public String StatoAttivita() {

        String istr = "";

        if ((IncassoConScarto != 0 || contatoriInseriti()) && progressivo > 0)
            istr += "/INC";

        if (Acconti.Item("U").Importo != 0 || Acconti.Item("N").Importo != 0)
            istr += "/ACC";

        if (RefillLocale != 0 || RefillSocieta != 0)
            istr += "/REF";

        if (Categoria.equals("CHA") && Change.Count() > 0)
            istr += "/OPE";

        return istr;
    }

    public String codiceApparecchio() {
        // The Identificativo is preferred unless it is empty or the NOIDE setting is on.
        if (!Identificativo.equals("") && utility.MAIN_GetSetting("NOIDE") == 0)
            return Identificativo;
        return Codice;
    }

    public double saldoAcconti() {
        // Acconti P plus N minus the used acconti U.
        return Acconti.Totale("P", 0) + Acconti.Totale("N", 0) - Acconti.Totale("U", 0);
    }

    public void Reset() {
        Reset(false);
    }

    /**
     * The negative flag is set before anything is cleared, because IncassoNegativo refreshes and
     * checks the current counters; with mantieniFineAnno the FA counters are kept.
     */
    public void Reset(boolean mantieniFineAnno) {

        if (IncassoNegativo())
            LetturaAutomatica |= LETTURA_NEGATIVA;// imposto il flag
        else
            LetturaAutomatica &= ~LETTURA_NEGATIVA;// toglo il flag

        // For worked nolComma6 machines with takings, the C1 and C2 reading is stored and saved
        // before the counters are cleared; the temp_foto copies are used only when both exist.
        if (progressivo > 0 && mVarIncasso != 0 && Comma == ndEnumCls.nolCommaEnum.nolComma6) {
            ClsContatore C1, C2;
            if (utility.MAIN_GetSetting("BLOFOTO") > 0 && Contatori.KeyExist("C1temp_foto") && Contatori.KeyExist("C2temp_foto")) {
                C1 = Contatori.Item("C1temp_foto");
                C2 = Contatori.Item("C2temp_foto");
            } else {
                C1 = Contatori.Item("C1");
                C2 = Contatori.Item("C2");
            }

            ClsLettura lettura = new ClsLettura();
            lettura.createStirng(Identificativo, C1, C2, "");

            (Costanti.Letture).Add(lettura);
            SaveFiles.SaveColLetture();
        }

        progressivo = 0;
        DataIncasso = "";
        mVarIncasso = 0;
        IncassoConScarto = 0;

        for (int i = 1; i <= TipoIncassoNumContatori(); i++) {
            Contatori.Item("C" + i).cnNew = 0.0;
        }

        if (!mantieniFineAnno && Contatori.countTipo("FA") > 0) {
            //Eseguo il for al contrario per poter eliminare elementi senza influenza i prossimi giri
            for (int x = Contatori.Count(); x > 0; x--) {
                if (Contatori.ItemByIndex(x).Tipo.startsWith("FA"))
                    Contatori.RemoveByIndex(x);
            }
        }

        // Refresh runs before Bonus, Scarto and the refills are zeroed, so those old values still
        // enter this recomputation.
        Refresh();
        Bonus = 0;
        Scarto = 0;
        causaleScarto = 0;
        Cassetto = 0;
        DisplayCassetto = 0;
        DisplaySaldoHopper = 0;
        RefillLocale = 0;
        RefillPagati = 0;
        RefillSocieta = 0;
        if (Acconti.KeyExist("N"))
            Acconti.Remove("N");
        if (Acconti.KeyExist("U")) {
            Acconti.Remove("U");
            if (Acconti.mCol.get("U") != null)
                Acconti.mCol.get("U").Importo = 0.0;
        }

        new ClsLogItem("Contabilita Apparecchio", "Resettato " + Etichetta(), "M");
        onere = BigDecimal.ZERO;
        spesa = BigDecimal.ZERO;
    }

    /**
     * Clears the whole Change collection and every Cn counter up to the collection size, and
     * always removes the FA counters; unlike Reset it saves no reading and leaves acconti and
     * Bonus as they are.
     */
    public void ResetChange() {
        progressivo = 0;
        DataIncasso = "";
        mVarIncasso = 0;
        IncassoConScarto = 0;
        Change = new ColChange();
        for (int i = 1; i <= Contatori.Count(); i++) {
            Contatori.Item("C" + i).cnNew = 0.0;
        }
        if (Contatori.countTipo("FA") > 0) {
            for (int x = Contatori.Count(); x > 0; x--) {
                if (Contatori.ItemByIndex(x).Tipo.startsWith("FA"))
                    Contatori.RemoveByIndex(x);
            }
        }
        DisplayCassetto = 0;
        DisplaySaldoHopper = 0;
        RefillLocale = 0;
        RefillPagati = 0;
        RefillSocieta = 0;

        new ClsLogItem("Contabilita Change", "Resettato " + Etichetta(), "M");

    }

    /**
     * Amount the collector brings in: company share less company refill, plus taxes, rete, AAMS
     * and jackpot, plus acconti N minus acconti U; test collections give 0.
     */
    public double QuotaEsattore() {
        if (TipoIncasso != 8) {
            if (mVarIncasso == 0)
                Refresh();

            // ParteSocieta() refreshes again in any case, so the fields added here are current
            // even when the check above skipped Refresh.
            return ParteSocieta() - RefillSocieta + Tasse + rete + AAMS
                    + VLT_AccumuloJackpot + Acconti.Totale("N", 0) - Acconti.Totale("U", 0);

        }

        else return 0;
    }

    public double RefillTotale() {
        return RefillSocieta + RefillLocale;

    }

    /**
     * Sets the used acconto U from the pending acconti P, limited to the takings plus the U
     * already used: P 300, takings 200 and U 0 give U 200.
     */
    public void ExecuteUtlizzoAcconti(Context ctx) {
        if (Acconti.Totale("P", 0) > 0) {

            double totU = Incasso() + Acconti.Totale("U", 0);

            if (Acconti.Totale("P", 0) <= totU) {
                if (Acconti
                        .KeyExist("U"))// BLOCCO SULL"USO DEI PARTE ACCONTO DA ESATTORE
                    Acconti.mCol.get("U").Importo = Acconti.Totale("P", 0);
                else {
                    ClsAcconto R = new ClsAcconto();
                    R.Key = "U";
                    R.Tipo = "U";
                    R.Importo = Acconti.Totale("P", 0);
                    if (R.Progressivo == 0)
                        R.Progressivo = Costanti.LocalSetting.GetNextProgressivo(ctx);
                    Acconti.Add(R);
                }
            } else if (Acconti.KeyExist("U")) {
                Acconti.mCol.get("U").Importo = totU;
                if (Acconti.mCol.get("U").Progressivo == 0)
                    Acconti.mCol.get("U").Progressivo = Costanti.LocalSetting.GetNextProgressivo(ctx);
            } else {

                ClsAcconto R = new ClsAcconto();
                R.Data = utility.GetCurrentDate();
                R.Key = "U";
                R.Tipo = "U";
                R.Importo = totU;
                if (R.Progressivo == 0)
                    R.Progressivo = Costanti.LocalSetting.GetNextScontrino(ctx);
                Acconti.Add(R);
            }
        }
    }

    /**
     * Clears only the session markers and totals, leaving counters, refills and acconti untouched.
     */
    public void resetIncassoSospeso() {
        progressivo = 0;
        DataIncasso = "";
        mVarIncasso = 0;
        IncassoConScarto = 0;
    }

    public boolean hopperLavorabile() {
        // Under HOPNOIDNOREF a hopper without an id cannot be worked; otherwise it always can.
        if (utility.MAIN_GetSetting("HOPNOIDNOREF") > 0 && (HopperId == null || HopperId.equals("")))
            return false;
        return true;
    }

    /**
     * Flips between 1 and 0; any positive value counts as verified and goes back to 0.
     */
    public void updateChangeVerificato() {
        if (changeVerificato > 0)
            changeVerificato = 0;
        else
            changeVerificato = 1;
    }

    public String getIdScarto() {
        // A null or empty id is stored back as "0", so later reads see the same value.
        if (this.IdScarto == null || this.IdScarto.isEmpty())
            this.IdScarto = "0";
        return this.IdScarto;

    }

    public void setIdScarto(String idScarto) {
        this.IdScarto = (idScarto == null || idScarto.isEmpty()) ? "0" : idScarto;
    }

    public boolean checkFiltro(String filtro) {
        // Case-insensitive substring match on name, identifier or code; an empty filter matches
        // every machine, and a null filter throws NullPointerException.
        return this.Nome.toUpperCase().contains(filtro.toUpperCase())
                || this.Identificativo.toUpperCase().contains(filtro.toUpperCase())
                || this.Codice.toUpperCase().contains(filtro.toUpperCase());
    }

}
