/*
 * Tests the import of a route file under Robolectric with the Italian locale, and what the app
 * later reads back from the imported data. Each test starts from reset static state in Costanti.
 * It then either writes the ASO text and launches Introduzione until it starts Login, or passes
 * the text straight to DividiFile or LeggiFile. The tests check the files left on disk, the
 * collections filled in Costanti, and what LoadLocaleById, ReadWorkFIle, SaveFiles.addLocale and
 * GetLists return. The state is static and shared across tests, so prepara must run before each
 * one.
 */
package meldanex.com.age_gamenet_cash.core.filemanager;

import meldanex.com.age_gamenet_cash.Activities.Introduzione;
import meldanex.com.age_gamenet_cash.Activities.Login;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.data.data.ClsMovimentazione;
import meldanex.com.age_gamenet_cash.data.data.ClsSpostamento;
import meldanex.com.age_gamenet_cash.data.data.ColMovimentazioni;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.locali.ClsSospeso;
import meldanex.com.age_gamenet_cash.data.locali.ColLocali;
import meldanex.com.age_gamenet_cash.model.Costanti;
import meldanex.com.age_gamenet_cash.model.DoubleListItems;
import meldanex.com.age_gamenet_cash.model.ItemWithIdMov;

import android.app.Application;
import android.content.Intent;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Route import (giroLavoro.aso) as Introduzione runs it, and what the screens take from the imported files:
 * a locale opened by id (LoadLocaleById) and the lists of GetLists.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportaGiroTest {

    /** Two locali (62 with a device, a sospeso; 63 with sconti), two users, two routes, a planned move, no guasti. */
    static final String ASO = "<ASO><AUTH>I:1|M:1|G:1|A:1|S:1|C:1|</AUTH><ST>RIT(15)</ST><SESSIONCODE>S1</SESSIONCODE>"
            + "<PARAM><GW><GWI><KEY>1</KEY><ETI>Default</ETI><URL>http://127.0.0.1:9/</URL><SKEY>k</SKEY></GWI></GW>"
            + "<SO><SOI><ID>1</ID><NOME>Soc</NOME></SOI></SO>"
            + "<US><USI><ID>5</ID><CODE>MARIO</CODE><NOME>Mario</NOME><PIN>1234</PIN><CASSA>100,00</CASSA><TIPO>E</TIPO></USI>"
            + "<USI><ID>6</ID><CODE>LUCA</CODE><NOME>Luca</NOME><PIN>4321</PIN><CASSA>0</CASSA><TIPO>E</TIPO></USI></US>"
            + "<GR><GRI><ID>1</ID><TEXT>Giro A</TEXT><GIORNO>Lun</GIORNO><ESATTORE>5</ESATTORE><IDSLOC>62,</IDSLOC></GRI>"
            + "<GRI><ID>2</ID><TEXT>Giro B</TEXT><GIORNO>Mar</GIORNO><ESATTORE>5</ESATTORE><IDSLOC>63,</IDSLOC></GRI></GR></PARAM>"
            + "<GUASTI><GU></GU></GUASTI>"
            + "<MOVE><SP><SPI><ID>3</ID><APPID>900</APPID><APPTP>1</APPTP><FROMID>0</FROMID><FROMTP>M</FROMTP>"
            + "<TOID>62</TOID><TOTP>L</TOTP><DATAP>202401020000</DATAP></SPI></SP></MOVE>"
            + "<LOCALI><L><ID>62</ID><NOME>Bar Roma</NOME><IND>Via Roma 2</IND><CAP>00100</CAP><IDSOC>1</IDSOC>"
            + "<LOCALIITA>Roma</LOCALIITA><PROV>RM</PROV><DATAINCPREC>202312010000</DATAINCPREC>"
            + "<SOSPI><TP>N</TP><IMP>10,00</IMP><MACRO>0</MACRO><IDPAR>3</IDPAR></SOSPI>"
            + "<APP><A><ID>1001</ID><NOME>Slot 1</NOME><CODE>C1</CODE><CAT>VLT</CAT><COMMA>1</COMMA><TP>1</TP><IDSOC>1</IDSOC>"
            + "<CNT><CNTI><TP>IN</TP><OLD>100</OLD><PZ>0,50</PZ><NEW>0</NEW></CNTI></CNT></A></APP></L>"
            + "<L><ID>63</ID><NOME>Caffe Milano</NOME><IND>Via Po 1</IND><CAP>20100</CAP><IDSOC>1</IDSOC>"
            + "<LOCALIITA>Milano</LOCALIITA><PROV>MI</PROV><DATAINCPREC>202312010000</DATAINCPREC>"
            + "<SCO><SCOI><TP>S</TP><IDCON>1</IDCON><IMP>5,00</IMP></SCOI><SCOI><TP>S</TP><IDCON>2</IDCON><IMP>1,00</IMP></SCOI></SCO>"
            + "</L></LOCALI></ASO>";

    @Before
    public void prepara() {
        // The ASO writes amounts with a decimal comma, such as 10,00, which matches the Italian
        // locale's number format.
        Locale.setDefault(Locale.ITALY);
        // Prepares the SdkTarget30 storage for the test application before any file is written or
        // read.
        SdkTarget30.inizializza(RuntimeEnvironment.getApplication());
        // Costanti is static and outlives each test, so the context, session code and collections
        // are cleared here to keep one test's import out of the next.
        Costanti.mainContext = null;
        Costanti.applicationContext = RuntimeEnvironment.getApplication();
        Costanti.SessionCode = "";
        Costanti.LocaliLavorati = new ColLocali();
        Costanti.movimentazioni = new ColMovimentazioni();
    }

    /**
     * Writes the text as UTF-8 to the named file in SdkTarget30 storage, replacing any earlier
     * content.
     */
    static void scrivi(String nome, String testo) throws IOException {
        FileUtils.writeStringToFile(SdkTarget30.getFile(nome), testo, StandardCharsets.UTF_8);
    }

    /** Starts Introduzione as the launcher does and waits, bounded, for it to start Login. */
    static void avvia() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the full lifecycle, which is what triggers the import at start.
        Robolectric.buildActivity(Introduzione.class).setup();
        Intent next = null;
        // The wait is bounded to 400 rounds of 25 ms, about ten seconds, and stops as soon as any
        // started activity is seen.
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(25);
            // Runs the work posted to the main looper so that Introduzione can move on to Login.
            ShadowLooper.idleMainLooper();
            next = shadowOf(app).getNextStartedActivity();
        }
        // A null intent means the import never finished within the bound.
        assertNotNull("Introduzione non ha avviato Login", next);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }

    /** The gateway's route file found at start, imported by Introduzione. */
    static void importa() throws Exception {
        scrivi(SdkTarget30.ASO_FILE, ASO);
        avvia();
    }

    @Test
    public void importaGiroLavoro() throws Exception {
        // Stands in as an earlier work file with esattore 7; the import must archive it byte for
        // byte.
        String vecchio = "<WORK><CURESATTORE>7</CURESATTORE><CURMEZZO>0</CURMEZZO></WORK>";
        scrivi(SdkTarget30.WORK_FILE, vecchio);

        importa();

        // After a successful import the source route file must be gone.
        assertFalse(SdkTarget30.getFile(SdkTarget30.ASO_FILE).exists());
        // Only archives named with twelve digits followed by .zip are counted, and exactly one is
        // expected.
        File[] zip = SdkTarget30.getFile(SdkTarget30.RECOVERY_DIR).listFiles((d, n) -> n.matches("\\d{12}\\.zip"));
        assertEquals(1, zip.length);
        try (ZipFile z = new ZipFile(zip[0])) {
            // get() throws if no entry ends with work.lst, which also fails the test.
            ZipEntry work = z.stream().filter(e -> e.getName().endsWith("work.lst")).findFirst().get();
            assertEquals(vecchio, IOUtils.toString(z.getInputStream(work), StandardCharsets.UTF_8));
        }
        // Each count follows the ASO: two L, two USI, two GRI, an empty GU and one SPI. The
        // session code comes from SESSIONCODE.
        assertEquals(2, Costanti.listaLocali.Count());
        assertEquals(2, Costanti.utenti.mUtenti.size());
        assertEquals(2, Costanti.giri.mCol.size());
        assertEquals(0, Costanti.guasti.count());
        assertEquals(1, Costanti.spostamenti.count());
        assertEquals("S1", Costanti.SessionCode);
        // Sconti must leave both locali.lst and work.lst complete.
        assertNotNull(LoadLocaleById.LoadById(63));
        ReadWorkFIle rwf = new ReadWorkFIle();
        // Rereads the work file from disk rather than trusting the in-memory collections.
        assertTrue(rwf.ReadFile());
        assertEquals(1, rwf.Spostamenti.count());
    }

    @Test
    public void dataPianificataUgualeInImportEDopoRiavvio() throws Exception {
        importa();
        // The single planned move is looked up under the key S1.
        ClsSpostamento importato = Costanti.spostamenti.mCol.get("S1");
        ReadWorkFIle rwf = new ReadWorkFIle();
        assertTrue(rwf.ReadFile());
        ClsSpostamento riletto = rwf.Spostamenti.mCol.get("S1");
        LeggiFile lf = new LeggiFile();
        // Cutting from MOVE up to, but not including, LOCALI leaves only the move block, so
        // LeggiFile parses just that block.
        assertTrue(lf.getConfig(ASO.substring(ASO.indexOf("<MOVE>"), ASO.indexOf("<LOCALI>"))));
        // The three sources must agree: the planned date is DATAP unchanged, and no movement date
        // is set yet.
        for (ClsSpostamento spo : new ClsSpostamento[]{importato, riletto, lf.spostamenti.mCol.get("S1")}) {
            assertEquals("202401020000", spo.DataPianificazione);
            assertEquals("", spo.DataMovimento);
        }
    }

    @Test
    public void aloIniChiusoDopoImport() throws Exception {
        // DividiFile is used here without Introduzione, so the data directory has to be created by
        // hand.
        SdkTarget30.getFile(SdkTarget30.DATA_DIR).mkdirs();
        // get() without setup builds the activity without running its lifecycle, so it serves only
        // as a context and no import starts.
        DividiFile df = new DividiFile(Robolectric.buildActivity(Introduzione.class).get());
        assertTrue(df.getConfig(ASO));
        // The canonical path is compared with the descriptor targets, which are resolved paths.
        String alo = SdkTarget30.getFile(SdkTarget30.ALO_FILE).getCanonicalPath();
        List<String> aperti = new ArrayList<>();
        // On Linux, each entry in /proc/self/fd is a symbolic link from an open descriptor to its
        // file.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds.collect(Collectors.toList())) {
                try {
                    aperti.add(Files.readSymbolicLink(fd).toString());
                } catch (IOException ignored) {
                    // the listing's own descriptor is gone by now
                }
            }
        }
        assertFalse("alo.ini lasciato aperto", aperti.contains(alo));
        // Keeps df strongly reachable until after the check, so collecting it cannot release
        // anything it holds before the descriptors have been read.
        Reference.reachabilityFence(df);
    }

    /** A message and the sconti of the ASO reach their files, complete, and the parsed objects. */
    @Test
    public void messaggiEScontiNeiFileENegliOggetti() throws Exception {
        SdkTarget30.getFile(SdkTarget30.DATA_DIR).mkdirs();
        DividiFile df = new DividiFile(Robolectric.buildActivity(Introduzione.class).get());
        // Adds a message block just before GUASTI. The rest of the ASO is unchanged.
        assertTrue(df.getConfig(ASO.replace("<GUASTI>", "<MSG><MS><ID>4</ID><DIR>IN</DIR><TEXT>Passare in sede</TEXT></MS></MSG><GUASTI>")));
        // The message with ID 4 is stored under the key M1.
        assertEquals(4, df.messaggi.mMess.get("M1").idMessaggio);
        assertEquals("Passare in sede", df.messaggi.mMess.get("M1").testo);
        assertEquals("Passare in sede", leggiXml(SdkTarget30.MSG_IN_FILE).getElementsByTagName("TEXT").item(0).getTextContent());
        // Locale 63 is stored under L63, and both of its SCOI entries must survive the parse.
        assertEquals(2, df.locali.Item("L63").Sconti.Count());
        // item(1) is the second sconto, so this checks that the last entry written to the locali
        // file is complete, with IDCON 2 and IMP 1,00.
        Element sconto = (Element) leggiXml(SdkTarget30.LOCALI_FILE).getElementsByTagName("SCOI").item(1);
        assertEquals("2", sconto.getElementsByTagName("IDCON").item(0).getTextContent());
        assertEquals("1,00", sconto.getElementsByTagName("IMP").item(0).getTextContent());
    }

    private static Document leggiXml(String nome) throws Exception {
        // Parses the named file from SdkTarget30 storage into a DOM document.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(SdkTarget30.getFile(nome));
    }

    @Test
    public void apreLocaleDelGiro() throws Exception {
        importa();
        // Locale 62 should yield NOME, PROV, its one apparecchio under key A1 with counter IN at
        // OLD 100, and its sospeso with IMP 10,00 read as 10 and IDPAR 3 as Categoria.
        ClsLocale loc = LoadLocaleById.LoadById(62);
        assertEquals("Bar Roma", loc.Nome);
        assertEquals("RM", loc.Provincia);
        assertEquals(1, loc.Apparecchi.Count());
        assertEquals(100, loc.Apparecchi.Item("A1").Contatori.Item("IN").cnOld, 0.001);
        ClsSospeso sos = loc.Sospesi.mCol.values().iterator().next();
        assertEquals(10, sos.Importo, 0.001);
        assertEquals(3, sos.Categoria);
    }

    @Test
    public void localeAggiuntoTieneCausaleSospesoEProvincia() throws Exception {
        importa();
        ClsLocale loc = LoadLocaleById.LoadById(63);
        // A new database id makes addLocale store a separate entry, which is then reloaded by 99
        // rather than 63.
        loc.IdDb = 99;
        ClsSospeso sos = new ClsSospeso();
        sos.Tipo = "S";
        sos.Importo = 4;
        // The causale given here must come back as Categoria once the locale is reloaded.
        sos.IdCausale = 7;
        loc.Sospesi.Add(sos);

        assertTrue(SaveFiles.addLocale(loc));

        ClsLocale aggiunto = LoadLocaleById.LoadById(99);
        assertEquals("MI", aggiunto.Provincia);
        assertEquals(7, aggiunto.Sospesi.mCol.values().iterator().next().Categoria);
    }

    @Test
    public void listeDelGiro() throws Exception {
        importa();
        // Esattore 5 owns both routes, and the list for that esattore is expected to hold three
        // entries.
        assertEquals(3, GetLists.GetListaGiri(5).size());
        // Giro B lists only locale 63 in IDSLOC, so one row keyed 63 is expected.
        ArrayList<DoubleListItems> giroB = GetLists.getLocaliListMenu(null, false, Costanti.giri.GetGiro(2), false);
        assertEquals(1, giroB.size());
        assertEquals("63", giroB.get(0).getKey());
        // Text and route together: Bar Roma is not in Giro B, so only the remote search row is left.
        ArrayList<DoubleListItems> romaNelGiroB = GetLists.getLocaliListMenu("Roma", false, Costanti.giri.GetGiro(2), false);
        assertEquals(1, romaNelGiroB.size());
        assertEquals("WS", romaNelGiroB.get(0).getType());

        // One movement each of types P, S and V, all for 10. Filtering by P or by S must return
        // exactly one item, so V is matched by neither.
        for (String tipo : new String[]{"P", "S", "V"}) {
            ClsMovimentazione mov = new ClsMovimentazione();
            mov.Tipo = tipo;
            mov.Importo = 10;
            Costanti.movimentazioni.Add(mov);
        }
        ArrayList<ItemWithIdMov> cassa = GetLists.GetMovByType("P");
        ArrayList<ItemWithIdMov> spese = GetLists.GetMovByType("S");
        assertEquals(1, cassa.size());
        // Each type is shown with its own drawable: fondi_cassa for P and notaspese_ok for S.
        assertEquals(R.drawable.fondi_cassa, cassa.get(0).getIcon());
        assertEquals(1, spese.size());
        assertEquals(R.drawable.notaspese_ok, spese.get(0).getIcon());
    }
}
