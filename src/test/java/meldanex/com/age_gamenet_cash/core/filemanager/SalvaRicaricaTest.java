/*
 * Checks that what SaveFiles writes into the work file comes back intact, either through a fresh
 * ReadWorkFIle (rileggi) or through a full restart (avvia), which refills the Costanti
 * collections. Each test starts from the empty work file written in prepara, and the shared
 * Costanti collections are replaced there, so items added in one test never reach another and keys
 * start again from M1, G1, S1. Most tests fill an object, call the matching SaveFiles method,
 * check that it returned true, then reread and compare field by field. Two tests instead write the
 * file by hand and check how it is parsed.
 */
package meldanex.com.age_gamenet_cash.core.filemanager;

import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsRicambio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColRicambi;
import meldanex.com.age_gamenet_cash.data.apparecchi.ndEnumCls;
import meldanex.com.age_gamenet_cash.data.data.ClsAttivita;
import meldanex.com.age_gamenet_cash.data.data.ClsLettura;
import meldanex.com.age_gamenet_cash.data.data.ClsMovimentazione;
import meldanex.com.age_gamenet_cash.data.data.ClsQrCode;
import meldanex.com.age_gamenet_cash.data.data.ClsSpostamento;
import meldanex.com.age_gamenet_cash.data.data.ColLetture;
import meldanex.com.age_gamenet_cash.data.data.ColMovimentazioni;
import meldanex.com.age_gamenet_cash.data.data.ColQrCodes;
import meldanex.com.age_gamenet_cash.data.data.ColSpostamenti;
import meldanex.com.age_gamenet_cash.data.guasti.ClsGuasto;
import meldanex.com.age_gamenet_cash.data.guasti.ColGuasti;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.locali.ColLocali;
import meldanex.com.age_gamenet_cash.data.setting.ClsLocalSetting;
import meldanex.com.age_gamenet_cash.model.Costanti;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Locale;

import static meldanex.com.age_gamenet_cash.core.filemanager.ImportaGiroTest.avvia;
import static meldanex.com.age_gamenet_cash.core.filemanager.ImportaGiroTest.importa;
import static meldanex.com.age_gamenet_cash.core.filemanager.ImportaGiroTest.scrivi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the screens save into work.lst (SaveFiles) comes back after a restart (Introduzione, ReadWorkFIle).
 */
@RunWith(RobolectricTestRunner.class)
public class SalvaRicaricaTest {

    /** An empty work file as DividiFile leaves it. */
    private static final String WORK = "<WORK><CURESATTORE>5</CURESATTORE><CURMEZZO>0</CURMEZZO><ST>RIT(15)</ST>"
            + "<GU/><SP/><LOCALI/><MV/><AT/><QR/><LS/><MA/></WORK>";

    @Before
    public void prepara() throws Exception {
        // Fixes the default locale, so any number formatting or parsing that follows it behaves
        // the same on every machine that runs the tests.
        Locale.setDefault(Locale.ITALY);
        // Prepares SdkTarget30 with the Robolectric application before its WORK_FILE path is used
        // at the end of this method.
        SdkTarget30.inizializza(RuntimeEnvironment.getApplication());
        Costanti.mainContext = null;
        Costanti.applicationContext = RuntimeEnvironment.getApplication();
        // Fresh instances for the static collections the save methods read, so counts and keys
        // restart from 1 in every test.
        Costanti.LocalSetting = new ClsLocalSetting();
        Costanti.LocaliLavorati = new ColLocali();
        Costanti.movimentazioni = new ColMovimentazioni();
        Costanti.spostamenti = new ColSpostamenti();
        Costanti.guasti = new ColGuasti();
        Costanti.QrCode = new ColQrCodes();
        Costanti.Ricambi = new ColRicambi();
        // Overwrites the work file with the empty template, so a reread only finds what the test
        // has just saved.
        scrivi(SdkTarget30.WORK_FILE, WORK);
    }

    /**
     * Parses the work file with a new ReadWorkFIle and fails the test at once if ReadFile reports
     * an error. The reader's own collections (Locali, Movimentazioni, Guasti and the rest) hold
     * the result, apart from Costanti.
     */
    private static ReadWorkFIle rileggi() {
        ReadWorkFIle rwf = new ReadWorkFIle();
        assertTrue(rwf.ReadFile());
        return rwf;
    }

    /**
     * A locale with nothing but its database id. Once saved and reread it is found under "L"
     * followed by that id, so 62 becomes L62.
     */
    private static ClsLocale locale(long id) {
        ClsLocale loc = new ClsLocale();
        loc.IdDb = id;
        return loc;
    }

    @Test
    public void salvaERiavvia() throws Exception {
        // Loads the imported giro, which supplies locale 62 ("Bar Roma") with device A1 and
        // spostamento S1, both used below.
        importa();
        // The first two arguments come back after the restart joined by a pipe, as "5|2" in
        // Costanti.EsaAut.
        assertTrue(SaveFiles.SaveEsattoreAndAutomezzo("5", "2", "0", "0", "1.0"));
        ClsLocale loc = LoadLocaleById.LoadById(62);
        loc.Note = "chiuso il lunedi";
        // Only the new IN reading is changed; the next save writes the whole locale, note
        // included.
        loc.Apparecchi.Item("A1").Contatori.Item("IN").cnNew = 250;
        assertTrue(SaveFiles.SaveLocale(loc));
        ClsMovimentazione mov = new ClsMovimentazione();
        mov.Tipo = "S";
        mov.Importo = 12.5;
        mov.Descrizione = "carburante";
        // First item in the freshly reset collection, so after the restart it is M1.
        Costanti.movimentazioni.Add(mov);
        assertTrue(SaveFiles.SaveColMovimentazione());
        Costanti.spostamenti.mCol.get("S1").Note = "consegnato";
        assertTrue(SaveFiles.SaveColSpostamento());
        ClsGuasto guasto = new ClsGuasto();
        guasto.IdGuasto = 8;
        guasto.IdLocale = 62;
        guasto.Descrizione = "non accetta monete";
        Costanti.guasti.Add(guasto);
        assertTrue(SaveFiles.SaveColGuasti());
        ClsAttivita att = new ClsAttivita();
        att.IdLocale = 62;
        att.Descrizione = "pulizia";
        Costanti.attivita.Add(att);
        assertTrue(SaveFiles.SaveColAttivita());
        ClsLettura lettura = new ClsLettura();
        lettura.Tipo = "Manuale";
        lettura.StringaLetta = "000~0000~0~01.01.4.~1001~0~200~100";
        Costanti.Letture.Add(lettura);
        assertTrue(SaveFiles.SaveColLetture());

        // Reruns the start-up path, which reads the work file back into the Costanti collections,
        // so every check below sees only what reached the disk.
        avvia();

        assertEquals("5|2", Costanti.EsaAut);

        ClsLocale riletto = Costanti.LocaliLavorati.Item("L62");
        // The test never touches the name; it proves the saved locale kept the imported fields as
        // well as the changed ones.
        assertEquals("Bar Roma", riletto.Nome);
        assertEquals("chiuso il lunedi", riletto.Note);
        assertEquals(250, riletto.Apparecchi.Item("A1").Contatori.Item("IN").cnNew, 0.001);
        assertEquals(12.5, Costanti.movimentazioni.Item("M1").Importo, 0.001);
        assertEquals("carburante", Costanti.movimentazioni.Item("M1").Descrizione);
        assertEquals("consegnato", Costanti.spostamenti.mCol.get("S1").Note);
        // IdGuasto 8 does not shape the key: the first fault is G1.
        assertEquals("non accetta monete", Costanti.guasti.mCol.get("G1").Descrizione);
        assertEquals("pulizia", Costanti.attivita.mCol.get("A1").Descrizione);
        assertEquals(lettura.StringaLetta, Costanti.Letture.item("L1").StringaLetta);
    }

    @Test
    public void provinciaRestaProvincia() {
        ClsLocale loc = locale(62);
        // The CAP is set beside the province, so both fields are written together; the province
        // must still read back exactly as written.
        loc.CAP = "00100";
        loc.Provincia = "RM";
        assertTrue(SaveFiles.SaveLocale(loc));
        assertEquals("RM", rileggi().Locali.Item("L62").Provincia);
    }

    @Test
    public void riferimentoMovimentoRestaQuelloScritto() {
        ClsMovimentazione mov = new ClsMovimentazione();
        mov.Tipo = "V";
        // A free text with a space in it, compared exactly after the reread.
        mov.Riferimento = "DIST 44";
        Costanti.movimentazioni.Add(mov);
        assertTrue(SaveFiles.SaveColMovimentazione());
        assertEquals("DIST 44", rileggi().Movimentazioni.Item("M1").Riferimento);
    }

    @Test
    public void spostamentoRilettoConTipoReteNumeroInviatoEFatto() {
        ClsSpostamento spo = new ClsSpostamento();
        spo.Progressivo = 3;
        spo.SENT = 1;
        spo.Effettuato = 1;
        // Progressivo, SENT, Effettuato, the net type and the fixed amount are each checked after
        // the reread. Every one must therefore be written by SaveColSpostamento and parsed back by
        // ReadWorkFIle.
        spo.TipoApparecchio = ndEnumCls.nolTipoEnum.nolScheda;
        spo.reteTipo = ndEnumCls.nolTipoReteEnum.nolRetePerGiorno;
        spo.reteImportoFisso = 3;
        Costanti.spostamenti.Add(spo);
        assertTrue(SaveFiles.SaveColSpostamento());
        ClsSpostamento riletto = rileggi().Spostamenti.mCol.get("S1");
        assertEquals(ndEnumCls.nolTipoReteEnum.nolRetePerGiorno, riletto.reteTipo);
        assertEquals(3, riletto.reteImportoFisso, 0.001);
        assertEquals(3, riletto.Progressivo);
        assertEquals(1, riletto.SENT);
        assertEquals(1, riletto.Effettuato);
    }

    @Test
    public void monetaLogoraSoloDoveAttiva() {
        // Locale 62 keeps the flag off and carries no amounts, while 63 turns it on with two
        // amounts, so the reread must tell the two apart.
        ClsLocale spenta = locale(62);
        ClsLocale accesa = locale(63);
        accesa.monetaLogoraAttivo = true;
        accesa.denaroFalso = 2.5;
        accesa.denaroLogoro = 1.5;
        assertTrue(SaveFiles.SaveLocale(spenta));
        assertTrue(SaveFiles.SaveLocale(accesa));

        ReadWorkFIle rwf = rileggi();
        assertFalse(rwf.Locali.Item("L62").monetaLogoraAttivo);
        assertTrue(rwf.Locali.Item("L63").monetaLogoraAttivo);
        assertEquals(2.5, rwf.Locali.Item("L63").denaroFalso, 0.001);
        assertEquals(1.5, rwf.Locali.Item("L63").denaroLogoro, 0.001);

        // The same block is also parsed from the configuration format (LL rows inside LOCALI).
        // There the amounts use a decimal comma, so 2,50 becomes 2.5.
        LeggiFile lf = new LeggiFile();
        assertTrue(lf.getConfig("<LOCALI><LL><ID>63</ID><NOME>x</NOME>"
                + "<MONLOG><DENFAL>2,50</DENFAL><DENLOG>1,50</DENLOG></MONLOG></LL></LOCALI>"));
        assertEquals(2.5, lf.locali.Item("L63").denaroFalso, 0.001);
        assertEquals(1.5, lf.locali.Item("L63").denaroLogoro, 0.001);
    }

    @Test
    public void onereSpesaLettoDalSuoApparecchio() throws Exception {
        // Writes the work file directly, without SaveFiles: locale 62 with two devices, of which
        // only the first carries an ONSPE block.
        scrivi(SdkTarget30.WORK_FILE, WORK.replace("<LOCALI/>", "<LOCALI><L><ID>62</ID><NOME>Bar</NOME><APP>"
                + "<A><ID>1</ID><NOME>Slot 1</NOME><TP>1</TP><ONSPE><TIPO>1</TIPO><VALORE>2.00</VALORE></ONSPE></A>"
                + "<A><ID>2</ID><NOME>Slot 2</NOME><TP>1</TP></A></APP></L></LOCALI>"));
        ClsLocale loc = rileggi().Locali.Item("L62");
        ClsApparecchio conSpesa = loc.Apparecchi.Item("A1");
        assertEquals(1, conSpesa.getTipoSpesa());
        // BigDecimal.equals also compares scale, so the value must be read as 2.00, not as 2 or
        // 2.0.
        assertEquals(new BigDecimal("2.00"), conSpesa.getValoreSpesa());
        // A device without an ONSPE block reads as spending type 0.
        assertEquals(0, loc.Apparecchi.Item("A2").getTipoSpesa());
    }

    @Test
    public void inviatiRestanoInviati() {
        ClsLocale loc = locale(62);
        // Each object below is marked as sent, and the reread must keep SENT at 1 for all four
        // kinds.
        loc.SENT = 1;
        assertTrue(SaveFiles.SaveLocale(loc));
        ClsGuasto guasto = new ClsGuasto();
        guasto.IdGuasto = 8;
        guasto.SENT = 1;
        Costanti.guasti.Add(guasto);
        assertTrue(SaveFiles.SaveColGuasti());
        ClsQrCode qr = new ClsQrCode();
        qr.Identificativo = "QR1";
        qr.SENT = 1;
        Costanti.QrCode.Add(qr);
        assertTrue(SaveFiles.SaveColQrCode());
        ClsRicambio ricambio = new ClsRicambio();
        ricambio.CodiceRicambio = "R9";
        ricambio.SENT = 1;
        Costanti.Ricambi.Add(ricambio);
        assertTrue(SaveFiles.SaveColRicambi());

        // Keys come from position, not from the ids: guasto 8 is G1, QR1 is Q1 and R9 is R1.
        ReadWorkFIle rwf = rileggi();
        assertEquals(1, rwf.Locali.Item("L62").SENT);
        assertEquals(1, rwf.Guasti.mCol.get("G1").SENT);
        assertEquals(1, rwf.QrCode.Item("Q1").SENT);
        assertEquals(1, rwf.Ricambi.Item("R1").SENT);
    }

    @Test
    public void bonusSenzaRipartizioneSiRilegge() throws Exception {
        ClsLocale loc = locale(62);
        loc.bonusTipo = "N";
        // The edge case is an empty split rather than null, and it must read back as an empty
        // string.
        loc.bonusRipartizione = "";
        assertTrue(SaveFiles.SaveLocale(loc));
        ClsLocale riletto = rileggi().Locali.Item("L62");
        assertEquals("N", riletto.bonusTipo);
        assertEquals("", riletto.bonusRipartizione);

        // The refresh file stores type and split together in BNTPR as parts joined by pipes. With
        // only the type filled, LoadById must return an empty split.
        scrivi(SdkTarget30.LOCAL_REFRESH_FILE, "<LOCALI><L><ID>62</ID><BNTPR>N|||</BNTPR></L></LOCALI>");
        assertEquals("", SaveFiles.LoadById().bonusRipartizione);
    }

    @Test
    public void lettureSalvateDueVolteNonSiDuplicano() {
        // Replaced here because prepara does not reset the readings.
        Costanti.Letture = new ColLetture();
        for (String id : new String[]{"1001", "1002"}) {
            ClsLettura lettura = new ClsLettura();
            lettura.Tipo = "Manuale";
            lettura.StringaLetta = "000~0000~0~01.01.4.~" + id + "~0~200~100";
            Costanti.Letture.Add(lettura);
        }
        assertTrue(SaveFiles.SaveColLetture());
        // A second save of the same collection. The count of 2, not 4, shows it rewrites the
        // readings instead of adding them again.
        assertTrue(SaveFiles.SaveColLetture());
        assertEquals(2, rileggi().Letture.count());
    }
}
