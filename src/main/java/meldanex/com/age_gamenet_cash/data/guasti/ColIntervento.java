/*
 * Reads the MANI elements of an interventions XML file, turns each into a ClsIntervento
 * (optionally only this machine's), and serves them by 1-based position. GetNodeList supplies the
 * node list that AddInterventiFromXml takes, and its null result must be checked first.
 * IdApparecchio must be set before a filtered call. Keys follow insertion order, so a second call
 * appends after the items already held.
 */
package meldanex.com.age_gamenet_cash.data.guasti;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Intervention history of one machine, keyed "I1".."In" in reading order.
 */
public class ColIntervento {
    public HashMap<String, ClsIntervento> mCol = new HashMap<>();
    public long IdApparecchio;
    public String Categoria = "", NomeApparecchio = "", Matricola = "";

    /**
     * The MANI elements of an interventions file, or null when it cannot be read.
     */
    public NodeList GetNodeList(File pFile) {
        try {
            // A new builder is made on every call with default settings; any parse or I/O error
            // becomes the null result.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pFile).getElementsByTagName("MANI");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adds one ClsIntervento per MANI element; with pSoloApparecchio only those whose IDAPP is
     * this machine's IdApparecchio.
     */
    public void AddInterventiFromXml(NodeList pNodes, boolean pSoloApparecchio) {
        for (int i = 0; i < pNodes.getLength(); i++) {
            if (pNodes.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
            Element el = (Element) pNodes.item(i);
            ClsIntervento intervento = new ClsIntervento();
            intervento.IdGuasto = testo(el, "ID");
            intervento.NomeMacchina = testo(el, "NOME");
            intervento.IdApparecchio = testo(el, "IDAPP");
            intervento.Categoria = testo(el, "CAT");
            intervento.DataApertura = testo(el, "DATAA");
            intervento.DataChiusura = testo(el, "DATAC");
            intervento.DataIntervento = testo(el, "DATAI");
            intervento.Codice = testo(el, "CODGUA");
            intervento.Descrizione = testo(el, "TEXT");
            intervento.Intervento = testo(el, "TEXTI");
            // IDAPP is compared as text with the decimal IdApparecchio, so "0042" does not match
            // 42. The key comes from the current size, so skipped elements leave no gaps and keys
            // stay I1..In.
            if (!pSoloApparecchio || intervento.IdApparecchio.equals(String.valueOf(IdApparecchio)))
                mCol.put("I" + (mCol.size() + 1), intervento);
        }
    }

    private static String testo(Element pElement, String pTag) {
        // getElementsByTagName searches all descendants, so the first matching tag at any depth is
        // taken; an absent tag gives "".
        Node node = pElement.getElementsByTagName(pTag).item(0);
        return node != null ? node.getTextContent() : "";
    }

    public int Count() {
        return mCol.size();
    }

    /**
     * pIndex is 1-based; null when out of range.
     */
    public ClsIntervento Item(int pIndex) {
        return mCol.get("I" + pIndex);
    }
}
