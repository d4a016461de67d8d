package meldanex.com.age_gamenet_cash.core.filemanager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Pulls the TIME value out of an XML server response.
 */
public class FileReaderDom {


    /**
     * Writes the server response to a temporary file and reads the TIME element from it.
     *
     * @param html
     *            the server response
     * @return the TIME text, or "000000000000" if missing or on error
     */
    public static String GetDateFromServer(String html) {

        System.out.println("");
        try {

            // The response is written to a file first and parsed back from it. FileWriter
            // truncates the file, so older content is not parsed with the new one.
            File fXmlFile = SdkTarget30.getFile(SdkTarget30.TEMP_FILE);
            Writer output = null;
            output = new BufferedWriter(new FileWriter(fXmlFile));
            output.write(html);
            // Closing flushes the buffer; without it the parser could read a partial file.
            output.close();

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // external entities from the response are not resolved
            for (String feature : new String[] {
                    "http://xml.org/sax/features/external-general-entities",
                    "http://xml.org/sax/features/external-parameter-entities"}) {
                try {
                    dbFactory.setFeature(feature, false);
                } catch (ParserConfigurationException ignored) {
                    // feature not supported by this parser
                }
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fXmlFile);

            // Merges adjacent text nodes, so TIME is read as one text value.
            doc.getDocumentElement().normalize();

            // Only the first TIME element counts. A response without one falls through to the
            // default.
            if(doc.getElementsByTagName("TIME").item(0)!=null){
                return doc.getElementsByTagName("TIME").item(0).getTextContent();
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Twelve zeros for a missing TIME and for any error alike, so callers cannot tell the two
        // apart.
        return "000000000000";


    }
}
