/*
 * Parses the saved counter reply with DOM, keeping the overall status and one ApparecchioPortale
 * per C element. read must run before getWsStatus or valorizzaContatori, since both use what the
 * last read stored. Each read starts by clearing the previous result. valorizzaContatori then
 * merges the stored readings into a collection the caller supplies.
 */
package meldanex.com.age_gamenet_cash.core.filemanager;

import meldanex.com.age_gamenet_cash.data.apparecchi.ApparecchioPortale;
import meldanex.com.age_gamenet_cash.data.apparecchi.ColApparecchiPortale;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads TEMP/contatori.xml, the raw GetContatoriDataGate SOAP reply. Expected body:
 * <GetContatoriDataGateResponse xmlns="..."><GetContatoriDataGateResult>
 *   <STATUS>OK</STATUS>   (OK = readings ready, ERRORE = failed, anything else = still pending)
 *   <CONTATORI>
 *     <C><ID>serial</ID><STATO>OK|Wait|Errore</STATO><IN>1234.50</IN><OUT>987.00</OUT><MSG>error text</MSG></C>
 *   </CONTATORI>
 * </GetContatoriDataGateResult></GetContatoriDataGateResponse>
 * IN and OUT use a dot as decimal separator; MSG is shown when STATO is Errore.
 */
public class ReadContatori {
    private String wsStatus = "";
    private final ArrayList<ApparecchioPortale> letti = new ArrayList<>();

    /** A missing or unreadable file leaves the status "" and no readings. */
    public void read() {
        // Reset before parsing, so a failed parse never leaves the previous file's status or
        // readings behind.
        wsStatus = "";
        letti.clear();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            File file = new File(SdkTarget30.getFile(SdkTarget30.TEMP_DIR), "contatori.xml");
            Document doc = dbf.newDocumentBuilder().parse(file);
            doc.getDocumentElement().normalize();
            // getElementsByTagName searches all descendants, so STATUS is found inside the SOAP
            // body at any depth, and the first match wins.
            wsStatus = testo(doc.getDocumentElement(), "STATUS");
            // Every element named C in the document is taken, wherever it sits.
            NodeList nList = doc.getElementsByTagName("C");
            for (int i = 0; i < nList.getLength(); i++) {
                Element e = (Element) nList.item(i);
                ApparecchioPortale app = new ApparecchioPortale();
                app.setCodice(testo(e, "ID"));
                app.setStatusString(testo(e, "STATO"));
                app.setContatoreIN(numero(testo(e, "IN")));
                app.setContatoreOUT(numero(testo(e, "OUT")));
                app.setStatusRq(testo(e, "MSG"));
                letti.add(app);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public String getWsStatus() {
        return wsStatus;
    }

    /** Adds each device read, or replaces the one with the same serial. */
    public void valorizzaContatori(ColApparecchiPortale apparecchi) {
        for (ApparecchioPortale app : letti)
            apparecchi.addIfNotExist(app);
    }

    private static String testo(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        // A missing child yields "" rather than null.
        return l.getLength() > 0 ? l.item(0).getTextContent().trim() : "";
    }

    private static double numero(String s) {
        // Commas become dots, so 1234,50 and 1234.50 both read as 1234.5, and an empty value reads
        // as 0.
        return s.isEmpty() ? 0 : Double.parseDouble(s.replace(',', '.'));
    }
}
