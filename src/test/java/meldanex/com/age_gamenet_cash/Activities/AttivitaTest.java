package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;

import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static meldanex.com.age_gamenet_cash.Activities.LocaleProva.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Attività tab of BAR ROMA (101) and the attività form. The route's activity types are the "ATT" causali
 * MANUTENZIONE (1) and INSTALLAZIONE (2).
 */
@RunWith(RobolectricTestRunner.class)
public class AttivitaTest {

    private ActivityController<MenuLocale> menu;
    private ListView lista;

    @Before
    public void setUp() throws Exception {
        DatiProva.prepara();
        DatiProva.scrivi();
        DatiProva.scrivi(SdkTarget30.DATA_FILE, DatiProva.DATA.replace("</CA>", "<CAI><ID>1</ID><TEXT>MANUTENZIONE</TEXT>"
                + "<TIPO>ATT</TIPO></CAI><CAI><ID>2</ID><TEXT>INSTALLAZIONE</TEXT><TIPO>ATT</TIPO></CAI></CA>"));
    }

    /** The route's AT section holding one ATI per (locale, text), then BAR ROMA's Attività tab. */
    private void apri(String... attivita) throws Exception {
        StringBuilder at = new StringBuilder();
        for (int i = 0; i < attivita.length; i += 2)
            at.append("<ATI><APPID>0</APPID><APPTP> </APPTP><DATA>202401150900</DATA><TEXT>").append(attivita[i + 1])
                    .append("</TEXT><IDLOC>").append(attivita[i]).append("</IDLOC><IDPAR>1</IDPAR><PROG>").append(i + 1)
                    .append("</PROG><TIMES>10</TIMES><SENT>0</SENT></ATI>");
        DatiProva.scrivi(SdkTarget30.WORK_FILE, DatiProva.WORK.replace("<AT></AT>", "<AT>" + at + "</AT>"));
        accedi();
        menu = LocaleProva.apri(0, 4);
        lista = lista(menu, SchedaListaAttivita.class);
    }

    private SchedaAttivita tocca(String chiave) {
        return LocaleProva.tocca(menu, lista, chiave, SchedaAttivita.class).get();
    }

    private void salva(SchedaAttivita a) {
        a.findViewById(R.id.ButtonSalvaAttivita).performClick();
        torna(menu, a);
    }

    private void cancella(SchedaAttivita a) {
        a.findViewById(R.id.ButtonCancellaAttivita).performClick();
        conferma();
        torna(menu, a);
    }

    @Test
    public void attivitaNuovaModificataECancellataNelLavoro() throws Exception {
        apri();
        assertEquals("NEW_ATT", righe(lista));
        SchedaAttivita a = tocca("NEW_ATT");
        scegli(a, R.id.spinnerApparecchiAtt, 1);
        scegli(a, R.id.spinnerTipoAttivita, 1);
        scrivi(a, R.id.editDescrizioneAtt, "Pulizia");
        scrivi(a, R.id.editMinImpiegatiAtt, "30");
        salva(a);
        assertEquals("NEW_ATT A1:Pulizia", righe(lista));
        String ati = elementi("ATI").get(0);
        for (String campo : new String[]{"<APPID>5001</APPID>", "<TEXT>Pulizia</TEXT>", "<IDLOC>101</IDLOC>", "<IDPAR>2</IDPAR>", "<TIMES>30</TIMES>"})
            assertTrue(campo + " in " + ati, ati.contains(campo));

        a = tocca("A1");
        assertEquals(1, ((Spinner) a.findViewById(R.id.spinnerTipoAttivita)).getSelectedItemPosition());
        scrivi(a, R.id.editDescrizioneAtt, "Pulizia gettoniera");
        salva(a);
        assertEquals("NEW_ATT A1:Pulizia gettoniera", righe(lista));
        List<String> salvate = elementi("ATI");
        assertEquals(1, salvate.size());
        assertTrue(salvate.get(0), salvate.get(0).contains("<TEXT>Pulizia gettoniera</TEXT><IDLOC>101</IDLOC><IDPAR>2</IDPAR>"));

        cancella(tocca("A1"));
        assertEquals("NEW_ATT", righe(lista));
        assertEquals(0, elementi("ATI").size());
    }

    /** Only this locale's activities are listed; an edited one goes last, and after a removal the keys close up. */
    @Test
    public void soloAttivitaDelLocaleOrdineEChiaviDopoLaCancellazione() throws Exception {
        apri("101", "Uno", "102", "Due", "101", "Tre");
        assertEquals("NEW_ATT A1:Uno A3:Tre", righe(lista));
        SchedaAttivita a = tocca("A1");
        scrivi(a, R.id.editDescrizioneAtt, "Uno bis");
        salva(a);
        assertEquals("NEW_ATT A2:Tre A3:Uno bis", righe(lista));
        cancella(tocca("A2"));
        assertEquals("NEW_ATT A2:Uno bis", righe(lista));
        List<String> salvate = elementi("ATI");
        assertEquals(2, salvate.size());
        assertTrue(salvate.get(0).contains("<TEXT>Due</TEXT>") && salvate.get(1).contains("<TEXT>Uno bis</TEXT>"));
    }
}
