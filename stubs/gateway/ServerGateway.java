// Stand-in for the company's servers, which cannot be had here: the moneygate SOAP 1.2 gateway (service.asmx, cash20.asmx,
// PrintReceipt), the OTP service (LUServer?action=getOTP) and the licence server (/wss/..., always refused). A small HTTP
// server (the JDK's com.sun.net.httpserver) answering from the data files in a folder; it dispatches SOAP on the body's
// method element and accepts absolute request URIs, so the app reaches the hosts it names as constants through the JVM
// HTTP proxy settings (http.proxyHost/http.proxyPort) pointed at it.
// Start: java gateway.ServerGateway <port> <folder>   (port 0: any free port; the sample folder is stubs/gateway/dati)
// Folder (read):
//   utenti.txt                   one "UsrName;Pin;SiteKey" a line: the credentials it accepts (every call but WsTime)
//   giri/<UsrName>_<Giorno>.aso  the route (ASO document) GetASO returns for that user and day (LUN..DOM)
//   locali.xml                   <LOCALI><L>..</L></LOCALI> in the app's own L format (GetLocale by ID, GetLocaleInfo by NOME)
//   interventi.xml               <INTERVENTI><MANI>..<IDAPP/>..</MANI></INTERVENTI> (GetInterventiApparecchio, GetInterventiAll)
//   contatori.xml                <CONTATORI><C><IDLOC/><ID/><STATO/><IN/><OUT/><MSG/></C></CONTATORI> (GetContatoriDataGate)
//   otp/<code>.xml               <otp><oAd/><oPn/><oSK/><oSr/></otp>: the gateway settings for that OTP
// Folder (written): lavori/<UsrName>_<time>_work.xml and _dtl.xml (SendWorkComplete), autorizzazioni/<request code>.txt
//   (CodeAsk: the amount), ricevute/<LocaleId>_<time>.doc and .img (PrintReceipt).
package gateway;

import meldanex.com.age_gamenet_cash.core.DownLoadManager.RC4;
import meldanex.com.age_gamenet_cash.data.locali.Cash20CodiceAutorizzazione;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.binary.Hex;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class ServerGateway {
    private final HttpServer server;
    private final File dati;

    public ServerGateway(InetSocketAddress indirizzo, File dati) throws IOException {
        this.dati = dati;
        server = HttpServer.create(indirizzo, 0);
        server.createContext("/", this::gestisci);
        server.start();
    }

    public int porta() {
        return server.getAddress().getPort();
    }

    public void ferma() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ServerGateway s = new ServerGateway(new InetSocketAddress(Integer.parseInt(args[0])), new File(args[1]));
        System.out.println("ServerGateway: http://127.0.0.1:" + s.porta() + "/ dati " + new File(args[1]).getAbsolutePath());
    }

    private void gestisci(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/wss/"))
                rispondi(ex, 200, "text/plain", "nessuna licenza registrata per questo dispositivo");
            else if (path.endsWith("/LUServer"))
                rispondi(ex, 200, "text/xml", otp(query(ex.getRequestURI().getRawQuery())));
            else
                soap(ex);
        } catch (Exception e) {
            rispondi(ex, 500, "application/soap+xml; charset=utf-8", busta("<soap:Fault><soap:Code><soap:Value>soap:Receiver"
                    + "</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"it\">" + esc(String.valueOf(e))
                    + "</soap:Text></soap:Reason></soap:Fault>"));
        }
    }

    private String otp(Map<String, String> q) throws IOException {
        File f = new File(dati, "otp/" + new File(q.getOrDefault("otp", "")).getName() + ".xml");
        if (!"getOTP".equals(q.get("action")) || !f.isFile())
            return "<?xml version=\"1.0\"?><LUServer><error>OTP non valido</error></LUServer>";
        return "<?xml version=\"1.0\"?><LUServer><data>" + Hex.encodeHexString(RC4.crypt(Files.readAllBytes(f.toPath())))
                + "</data></LUServer>";
    }

    private void soap(HttpExchange ex) throws Exception {
        Document doc = parse(ex.getRequestBody(), true);
        Element body = (Element) doc.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
        Element metodo = primoFiglio(body);
        String nome = metodo.getLocalName();
        Map<String, String> p = new HashMap<>();
        for (Node n = metodo.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                p.put(n.getLocalName(), n.getTextContent());
        String ris = nome.equals("WsTime") ? "<TIME>" + ora("yyyyMMddHHmm") + "</TIME>"
                : !credenziali(p) ? errore(nome, "Credenziali non valide") : esegui(nome, p);
        rispondi(ex, 200, "application/soap+xml; charset=utf-8", busta("<" + nome + "Response xmlns=\""
                + metodo.getNamespaceURI() + "\"><" + nome + "Result>" + ris + "</" + nome + "Result></" + nome + "Response>"));
    }

    private String esegui(String nome, Map<String, String> p) throws Exception {
        switch (nome) {
            case "GetASO":
                File giro = new File(dati, "giri/" + p.get("UsrName") + "_" + p.get("Giorno") + ".aso");
                return giro.isFile() ? senzaProlog(leggi(giro)) : errore(nome, "Nessun giro per il giorno " + p.get("Giorno"));
            case "SendWorkComplete":
                String base = "lavori/" + p.get("UsrName") + "_" + ora("yyyyMMddHHmmssSSS");
                scrivi(base + "_work.xml", p.get("MyWork"));
                scrivi(base + "_dtl.xml", p.get("MyDtl"));
                return "<OK>Lavoro ricevuto</OK>";
            case "GetLocale":
                String locale = elementi("locali.xml", "L", "ID", p.get("IdLocale"));
                return locale.isEmpty() ? errore(nome, "Locale " + p.get("IdLocale") + " non trovato") : "<LOCALI>" + locale + "</LOCALI>";
            case "GetLocaleInfo":
                StringBuilder ll = new StringBuilder("<LOCLST>");
                String cerca = p.getOrDefault("NomeLocale", "").toUpperCase(Locale.ROOT);
                for (Element l : figli("locali.xml", "L"))
                    if (testo(l, "NOME").toUpperCase(Locale.ROOT).contains(cerca))
                        ll.append("<LL><ID>").append(esc(testo(l, "ID"))).append("</ID><NOME>").append(esc(testo(l, "NOME")))
                                .append("</NOME><IND>").append(esc(testo(l, "IND"))).append("</IND><LOC>")
                                .append(esc(testo(l, "LOCALIITA"))).append("</LOC></LL>");
                return ll.append("</LOCLST>").toString();
            case "GetInterventiApparecchio":
                return "<INTERVENTI>" + elementi("interventi.xml", "MANI", "IDAPP", p.get("CodiceOggetto")) + "</INTERVENTI>";
            case "GetInterventiAll":
                return "<INTERVENTI>" + elementi("interventi.xml", "MANI", null, null) + "</INTERVENTI>";
            case "GetContatoriDataGate":
                String c = elementi("contatori.xml", "C", "IDLOC", p.get("IdLocale"));
                return c.isEmpty() ? errore(nome, "Nessun contatore per il locale " + p.get("IdLocale"))
                        : "<STATUS>OK</STATUS><CONTATORI>" + c + "</CONTATORI>";
            case "CodeAsk":
                Element auth = parse(new ByteArrayInputStream(p.get("CodeData").getBytes(StandardCharsets.UTF_8)), false)
                        .getDocumentElement();
                scrivi("autorizzazioni/" + new File(testo(auth, "C")).getName() + ".txt", testo(auth, "I"));
                return "<OK>Richiesta registrata</OK>";
            case "CodeRead":
                File richiesta = new File(dati, "autorizzazioni/" + new File(p.get("CodiceRichiesta")).getName() + ".txt");
                return richiesta.isFile() ? "<SC>" + Cash20CodiceAutorizzazione.codiceSblocco(p.get("SiteKey"), p.get("CodiceRichiesta"),
                        Double.parseDouble(leggi(richiesta).trim())) + "</SC>" : errore(nome, "Richiesta non trovata");
            case "PrintReceipt":
                String ricevuta = "ricevute/" + new File(p.get("LocaleId")).getName() + "_" + ora("yyyyMMddHHmmssSSS");
                scrivi(ricevuta + ".doc", p.get("Document"));
                scrivi(ricevuta + ".img", p.get("Image"));
                return "<OK>Ricevuta registrata</OK>";
            case "Ping":
                return "<OK>" + ora("yyyyMMddHHmm") + "</OK>";
        }
        throw new IllegalArgumentException("Metodo sconosciuto: " + nome);
    }

    /** GetASO reports inside <ASO>, GetContatoriDataGate with STATUS ERRORE, as the app reads them. */
    private static String errore(String metodo, String testo) {
        String e = "<ERRORE>" + esc(testo) + "</ERRORE>";
        return metodo.equals("GetASO") ? "<ASO>" + e + "</ASO>"
                : metodo.equals("GetContatoriDataGate") ? "<STATUS>ERRORE</STATUS>" + e : e;
    }

    private boolean credenziali(Map<String, String> p) throws IOException {
        String riga = p.get("UsrName") + ";" + p.get("Pin") + ";" + p.get("SiteKey");
        File f = new File(dati, "utenti.txt");
        return f.isFile() && Files.readAllLines(f.toPath(), StandardCharsets.UTF_8).stream().anyMatch(r -> r.trim().equals(riga));
    }

    /** The elements of that name in a data file whose child chiave has that text (all of them when chiave is null). */
    private String elementi(String file, String nome, String chiave, String valore) throws Exception {
        StringBuilder sb = new StringBuilder();
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        for (Element e : figli(file, nome))
            if (chiave == null || testo(e, chiave).equals(valore)) {
                StringWriter w = new StringWriter();
                t.transform(new DOMSource(e), new StreamResult(w));
                sb.append(w);
            }
        return sb.toString();
    }

    private Iterable<Element> figli(String file, String nome) throws Exception {
        java.util.ArrayList<Element> l = new java.util.ArrayList<>();
        File f = new File(dati, file);
        if (f.isFile()) {
            NodeList nl = parse(Files.newInputStream(f.toPath()), false).getElementsByTagName(nome);
            for (int i = 0; i < nl.getLength(); i++)
                l.add((Element) nl.item(i));
        }
        return l;
    }

    private static Document parse(InputStream is, boolean ns) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(ns);
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        try (InputStream in = is) {
            return dbf.newDocumentBuilder().parse(in);
        }
    }

    private static Element primoFiglio(Element e) {
        Node n = e.getFirstChild();
        while (!(n instanceof Element))
            n = n.getNextSibling();
        return (Element) n;
    }

    private static String testo(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() > 0 ? l.item(0).getTextContent().trim() : "";
    }

    private static Map<String, String> query(String q) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (q != null)
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0)
                    m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        return m;
    }

    private String leggi(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private void scrivi(String nome, String testo) throws IOException {
        File f = new File(dati, nome);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), (testo == null ? "" : testo).getBytes(StandardCharsets.UTF_8));
    }

    private static String senzaProlog(String xml) {
        return xml.trim().startsWith("<?xml") ? xml.substring(xml.indexOf("?>") + 2).trim() : xml.trim();
    }

    private static String ora(String formato) {
        return new SimpleDateFormat(formato, Locale.ROOT).format(new Date());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String busta(String contenuto) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap:Body>" + contenuto + "</soap:Body></soap:Envelope>";
    }

    private static void rispondi(HttpExchange ex, int codice, String tipo, String testo) throws IOException {
        byte[] b = testo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codice, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
