/*
 * Converts the text in OutPutStream into printer output plus a plain copy for the spool file.
 * PrintDocument must run first. ReturnTemp and returnForFile then hold its two results, and both
 * are rebuilt from scratch on every call.
 */
package meldanex.com.age_gamenet_cash.stampe;

/**
 * Turns the md_clsStampe text, lines "<N|L><L|B>testo", into the printer's bytes with the model's
 * commands from md_clsStampe.SetNumColPrinter: "N" normal and "L" double height, and "B" lines
 * wrapped in the barcode start and end where the model has them. returnForFile keeps the same
 * text without prefixes, escaped for the spool XML.
 */
public class ClsStampe
{
    public String OutPutStream = "";
    public StringBuilder returnForFile = new StringBuilder();
    private StringBuilder temp = new StringBuilder();

    public void PrintDocument(String printerName)
    {
        md_clsStampe modello = new md_clsStampe();
        modello.SetNumColPrinter(printerName);
        // CUSTOM_DL ends each line with a bare carriage return and every other printer with CR LF;
        // the file copy always uses CR LF.
        String capo = printerName.equalsIgnoreCase("CUSTOM_DL") ? "\r" : "\r\n";

        temp = new StringBuilder();
        returnForFile = new StringBuilder();
        // Splitting on all three kinds of line end accepts text written with any of them.
        for (String riga : OutPutStream.split("\r\n|\r|\n")) {
            String cmd = modello.cmd_AltezzaNormale;
            String fine = "";
            // Only a line whose first two characters form a valid pair loses its prefix. "NX..."
            // or "Abc" prints whole, in normal height.
            if (riga.matches("[NL][LB].*")) {
                if (riga.charAt(0) == 'L') cmd = modello.cmd_DoppiaAltezza;
                if (riga.charAt(1) == 'B') {
                    cmd += modello.cmd_BarCodeStart;
                    fine = modello.cmd_BarCodeEnd;
                }
                riga = riga.substring(2);
            }
            temp.append(cmd).append(riga).append(fine).append(capo);
            // & is escaped first, so the &lt; and &gt; written after it are not escaped twice.
            returnForFile.append(riga.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("\r\n");
        }
    }

    public StringBuilder ReturnTemp()
    {
        return temp;
    }
}
