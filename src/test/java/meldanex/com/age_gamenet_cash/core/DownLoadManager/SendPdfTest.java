/*
 * Sends a receipt document and an image through SendPdf to the local gateway server, then checks
 * the reply and the two files the server stored. setUp starts the server, writes the route data
 * and makes locale 101 current. tearDown stops the server and clears the proxy settings.
 */
package meldanex.com.age_gamenet_cash.core.DownLoadManager;

import meldanex.com.age_gamenet_cash.DatiProva;
import meldanex.com.age_gamenet_cash.GatewayProva;
import meldanex.com.age_gamenet_cash.core.filemanager.LoadLocaleById;
import meldanex.com.age_gamenet_cash.model.Costanti;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Receipt sent to the stand-in gateway (PrintReceipt). */
@RunWith(RobolectricTestRunner.class)
public class SendPdfTest {

    @Before
    public void setUp() throws Exception {
        GatewayProva.avvia();
        DatiProva.prepara();
        DatiProva.scrivi();
        // The current locale is set to 101, the prefix expected on the stored file names.
        Costanti.curLocale = LoadLocaleById.LoadById(101);
    }

    @After
    public void tearDown() {
        GatewayProva.ferma();
    }

    @Test
    public void ricevutaEImmagineRegistrateDalGateway() throws Exception {
        SendPdf invio = new SendPdf();
        // The URL is set directly on the instance: the service path under the server's base URL.
        invio.url = GatewayProva.url + "moneygate/service.asmx";
        // The ampersand in the document checks that the text is stored exactly as sent.
        String risposta = invio.send("<DOC>Ricevuta & saldo</DOC>", "aW1tYWdpbmU=", "mario", "pw7", "SK1");
        assertTrue(risposta.contains("<OK>Ricevuta registrata</OK>"));
        File[] salvati = GatewayProva.salvati("ricevute");
        // Sorting by name must put the document before the image. Exactly these two files are
        // expected.
        Arrays.sort(salvati);
        assertEquals(2, salvati.length);
        assertTrue(salvati[0].getName().startsWith("101_"));
        assertEquals("<DOC>Ricevuta & saldo</DOC>", FileUtils.readFileToString(salvati[0], StandardCharsets.UTF_8));
        assertEquals("aW1tYWdpbmU=", FileUtils.readFileToString(salvati[1], StandardCharsets.UTF_8));
    }
}
