/*
 * Parses XML text returned by a web service, turning off DOCTYPE declarations on each parser it
 * creates. getWsUrl returns the text of the first <data> element, and validateXmlWs returns true
 * when that text is not empty. getWebService reads the children oAd, oPn, oSK and oSr of the first
 * <otp> element into an IndirizzoGateway. All three build their own parser from a UTF-8 copy of
 * the string and return "", false or null instead of throwing.
 */
package meldanex.com.age_gamenet_cash.core.DownLoadManager;

import meldanex.com.age_gamenet_cash.model.IndirizzoGateway;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlValidate {

    private String error="";
    public String getError() {
        return error;
    }
    private boolean savePwd;

    // Rejects DOCTYPE declarations where the parser supports it, so no external entities are loaded
    private static void disableDoctype(DocumentBuilderFactory dbf) {
        // If the parser does not support this feature, the exception is swallowed and the factory
        // keeps its default settings.
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
    }

    /**
     * Returns "" when the text is not well-formed, has no <data> element, or that element is
     * empty.
     */
    public String getWsUrl(String xmlData) {
        String retVal="";
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            disableDoctype(dbf);
            InputStream is = new ByteArrayInputStream( xmlData.getBytes( "UTF-8" ) );
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList itemList = doc.getElementsByTagName("data");
            // item(0) is null when no <data> element exists, and getString turns that into "".
            Node root = itemList.item(0);
            retVal = getString(root);

        } catch (Exception e) {
            return "";
        }
        return retVal;
    }

    private String getError(Node root) {
        String errorCaption;
        errorCaption = getString( root );
        return errorCaption;
    }


    /**
     * Any parse error or a missing or empty <data> element makes the result false.
     */
    public boolean validateXmlWs(String xmlData) {
        String retVal="";
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            disableDoctype(dbf);
            InputStream is = new ByteArrayInputStream( xmlData.getBytes( "UTF-8" ) );
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList itemList = doc.getElementsByTagName("data");
            Node root = itemList.item(0);
            retVal = getString(root);
            if (retVal != null && !retVal.isEmpty())
                return true;
            else
                return false;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Gives "" for a null node or null text, so callers never get null.
     */
    private String getString(Node item) {
        if (item != null && item.getTextContent() != null )
            return item.getTextContent();
        else
            return "";

    }

    /**
     * Returns null when parsing fails or when the <otp> element or any of its four children is
     * missing, because the resulting null access is caught.
     */
    public IndirizzoGateway getWebService(String xmlData) {
        try {
            // The text "<!tp>" is not valid XML markup, so it is rewritten to "<otp>" before
            // parsing so that the element can be found by that name.
            xmlData = xmlData.replace("<!tp>", "<otp>");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            disableDoctype(dbf);
            InputStream is = new ByteArrayInputStream(xmlData.getBytes("UTF-8"));
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList itemList = doc.getElementsByTagName("otp");
            Node root = itemList.item(0);
            Element element = (Element) root;
            String oAd = element.getElementsByTagName("oAd").item(0).getTextContent();
            String oPn = element.getElementsByTagName("oPn").item(0).getTextContent();
            String oSK = element.getElementsByTagName("oSK").item(0).getTextContent();
            String oSr = element.getElementsByTagName("oSr").item(0).getTextContent();
            // The constructor takes the values in the order oAd, oSK, oSr, oPn, which differs from
            // the order in which they were read.
            return new IndirizzoGateway(oAd, oSK, oSr, oPn);
        } catch (Exception e) {
            return null;
        }
    }
}
