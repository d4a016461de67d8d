package meldanex.com.age_gamenet_cash.stampe;

/**
 * Turns the md_clsStampe text, lines "<N|L><L|B>testo", into the printer's bytes: the size prefix
 * becomes the model's ESC ! command and "B" lines are wrapped in GS k 05 ... 00 where the model
 * prints barcodes. returnForFile keeps the same text without prefixes, escaped for the spool XML.
 */
public class ClsStampe
{
    public String OutPutStream = "";
    public StringBuilder returnForFile = new StringBuilder();
    private StringBuilder temp = new StringBuilder();

    public void PrintDocument(String printerName)
    {
        String normale = "\u001B\u0021\u0001";
        String doppia = "\u001B\u0021\u0041";
        String barStart = "";
        String barEnd = "";
        if (printerName.equalsIgnoreCase("REGO")) {
            normale = "\u001B\u0021\u0011\u001B\u0032";
            doppia = "\u001B\u0021\u0003\u001B\u0032";
        }
        if (printerName.equalsIgnoreCase("AP 1300")) {
            normale = "\u001B\u0021\u0001\u001B\u0032";
            doppia = "\u001B\u0021\u0011\u001B\u0032";
        }
        if (printerName.equalsIgnoreCase("REGO") || printerName.equalsIgnoreCase("AP 1300")) {
            barStart = "\u001D\u006B\u0005";
            barEnd = "\u0000";
        }
        String capo = printerName.equalsIgnoreCase("CUSTOM_DL") ? "\r" : "\r\n";

        temp = new StringBuilder();
        returnForFile = new StringBuilder();
        for (String riga : OutPutStream.split("\r\n|\n\r|\r|\n")) {
            String cmd = normale;
            String fine = "";
            if (riga.matches("^[NL][LB].*")) {
                if (riga.charAt(0) == 'L') cmd = doppia;
                if (riga.charAt(1) == 'B' && !barStart.isEmpty()) {
                    cmd += barStart;
                    fine = barEnd;
                }
                riga = riga.substring(2);
            }
            temp.append(cmd).append(riga).append(fine).append(capo);
            returnForFile.append(riga.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("\r\n");
        }
    }

    public StringBuilder ReturnTemp()
    {
        return temp;
    }
}
