/*
 * Builds receipt text for a line printer, and a matching HTML page, from a layout of blocks and
 * elements plus a keyed set of values. The layout lives in Blocks, where each block holds its
 * elements, and SaveFile and LoadFile write it to XML and read it back. Values go into Data
 * through AddData under keys of the form tag_row_sub. CreatePrint walks the blocks and elements in
 * position order and looks up each element's values by key. It turns each value into a text line
 * with PrintData and an HTML fragment with printHtmlN, then adds a footer. Line width and command
 * strings are shared fields: the SetNumColPrinter methods fill them, and CreatePrint sets them
 * itself through Blocks.SetNumColPrinter.
 */
package meldanex.com.age_gamenet_cash.stampe;

import meldanex.com.age_gamenet_cash.core.filemanager.GetLists;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocaliListItem;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Every nested class here is an inner class, so it needs an md_clsStampe instance, and
 * ColPrn_Blocks.SetNumColPrinter writes this object's width, printer name and command fields
 * directly.
 */
public class md_clsStampe
{
	/**
	 * Print layout; blocks and their elements are addressed by key or by 1-based position.
	 */
	public ColPrn_Blocks Blocks = new ColPrn_Blocks();
    /**
     * Values to print, keyed tag_row_sub; ClearData replaces it while Blocks keeps the layout.
     */
    public ColPrn_Data Data = new ColPrn_Data();
    /**
     * Line width in characters read by every alignment helper; 0 until a SetNumColPrinter call or
     * getRiepilocoTemporaneo sets it.
     */
    public int MaxColonne = 0;
    public String cmd_AltezzaNormale = "";
    public String cmd_DoppiaAltezza = "";
    /**
     * The barcode pair is set for only two printer names, and a later SetNumColPrinter call with
     * another name keeps whatever was stored before.
     */
    public String cmd_BarCodeStart = "";
    public String cmd_BarCodeEnd = "";
    /**
     * Plain-text result; null until CreatePrint or addLine creates it, so GetText throws before
     * then.
     */
    public StringBuilder output;
    /**
     * Set only by ColPrn_Blocks.SetNumColPrinter; PrintData and printHtml compare it
     * case-sensitively to decide on two-space indents.
     */
    private String printerName = "";
    /**
     * Line terminator override; empty means "\r\n" is used. Only the outer SetNumColPrinter sets
     * it, and no call clears it again.
     */
    private String modiCarriageReturn = "";

    /**
     * Full HTML page built by CreatePrint, starting from the head that addStyle returns.
     */
    public StringBuilder outputHtml;
    public String Title = "";
    public String Description = "";
    public String Area = "";
    /**
     * Saved as ALLFILTER and parsed back to an int by LoadFile.
     */
    public int CanFilter;
    // stampa filtrata
    public boolean IsFiltered;
    public String FilterText = "";

    public long ProgressivoStampa;

    /**
     * Open only while SaveFile runs; WriteTag writes through Ser, so it only works inside
     * SaveFile.
     */
    private FileOutputStream Fos = null;
    private File file;
    private XmlSerializer Ser = null;
    /**
     * When true, CreatePrint repeats rows for every block instead of only for detail blocks.
     */
    private boolean isSimple = false;

    public String GetText(){
        return output.toString();
    }
    /**
     * outputHtml is null until CreatePrint runs, so this throws if called earlier.
     */
    public String GetHtml(){
        return outputHtml.toString();
    }
    public void SetNumColPrinter(String printerNAme){
        SetNumColPrinter(printerNAme, -1);
    }
    /**
     * Starts from a 32-column default, then overrides by case-insensitive name match; a positive
     * numCol wins over everything, e.g. numCol 40 gives 40 for any name. CreatePrint calls the
     * ColPrn_Blocks version, which resets MaxColonne, so this override does not survive it, while
     * the "\r" terminator set here does.
     */
    public void SetNumColPrinter(String printerNAme, int numCol){
        MaxColonne = 32;
        cmd_AltezzaNormale = new String(new byte[]{0x1B, 0x21, 0x01});
        cmd_DoppiaAltezza = new String(new byte[]{0x1B, 0x21, 0x41});
        if(printerNAme.equalsIgnoreCase("MPP")) {
            MaxColonne = 32;
            cmd_AltezzaNormale = new String(new byte[]{0x1B, 0x21, 0x01});
            cmd_DoppiaAltezza = new String(new byte[]{0x1B, 0x21, 0x41});
        }
        // REGO
        if(printerNAme.equalsIgnoreCase("REGO")) {
            MaxColonne = 47;
            byte[] cmdFf = {0x00};
            cmd_AltezzaNormale = new String(new byte[]{0x1B, 0x21, 0x11, 0x1B, 0x32});
            cmd_DoppiaAltezza = new String(new byte[]{0x1B, 0x21, 0x03, 0x1B, 0x32});
            cmd_BarCodeStart = new String(new byte[]{0x1D, 0x6B, 0x05});
            cmd_BarCodeEnd = new String(cmdFf);

        }
        // 1300
        if(printerNAme.equalsIgnoreCase("AP 1300")) {
            MaxColonne = 42;
            byte[] cmdFf = {0x00};
            cmd_AltezzaNormale = new String(new byte[]{0x1B, 0x21, 0x01, 0x1B, 0x32});
            cmd_DoppiaAltezza = new String(new byte[]{0x1B, 0x21, 0x11, 0x1B, 0x32});
            cmd_BarCodeStart = new String(new byte[]{0x1D, 0x6B, 0x05});
            cmd_BarCodeEnd = new String(cmdFf);
        }
        if(printerNAme.equalsIgnoreCase("ZEBRA")) {
            MaxColonne = 30;
            cmd_AltezzaNormale = new String(new byte[]{0x1B, 0x21, 0x01});
            cmd_DoppiaAltezza = new String(new byte[]{0x1B, 0x21, 0x41});
        }
        if(printerNAme.equalsIgnoreCase("CUSTOM") || printerNAme.equalsIgnoreCase("CUSTOM_DL")) {
            MaxColonne = 32;
            cmd_AltezzaNormale = new String(new byte[]{0x1B, 0x21, 0x01});
            cmd_DoppiaAltezza = new String(new byte[]{0x1B, 0x21, 0x41});
            if(printerNAme.equalsIgnoreCase("CUSTOM_DL")) modiCarriageReturn = "\r";
        }
        if(numCol > 0) MaxColonne = numCol;
    }
    /**
     * Writes only the layout, not Data, as PRN holding TITLE, TEXT, AREA, ALLFILTER and BK; BK
     * holds one BKI per block with KY, TG, NM and an EL list of ELI items. Any exception is
     * printed and swallowed, so the caller cannot tell that the save failed.
     */
    public void SaveFile(String fileName){
        file= new File(fileName);
        try {
            // createNewFile returns false for an existing file, and the stream opened next
            // truncates it anyway.
            file.createNewFile();
            Fos = new FileOutputStream(file);
            Ser = Xml.newSerializer();
            Ser.setOutput(Fos, "UTF-8");
            // write xml data into the FileOutputStream
            Ser.startDocument(null, Boolean.valueOf(true));
            // set indentation option
            Ser.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            Ser.startTag(null, "PRN");
            WriteTag("TITLE", Title);
            WriteTag("TEXT", Description);
            WriteTag("AREA", Area);
            WriteTag("ALLFILTER", String.valueOf(CanFilter));

            Ser.startTag(null, "BK");
            //write blocks
            for (int idx=1; idx <= Blocks.Count(); idx++) {
                Ser.startTag(null, "BKI");
                WriteTag("KY", Blocks.Item(idx).Key);
                WriteTag("TG", Blocks.Item(idx).Tag);
                WriteTag("NM", Blocks.Item(idx).Name);

                Ser.startTag(null, "EL");
                for (int eidx=1; eidx <= Blocks.Item(idx).Elementi.Count(); eidx++) {
                    Ser.startTag(null, "ELI");
                    WriteTag("KY", Blocks.Item(idx).Elementi.Item(eidx).Key);
                    WriteTag("TG", Blocks.Item(idx).Elementi.Item(eidx).Tag);
                    WriteTag("CP", Blocks.Item(idx).Elementi.Item(eidx).Caption);
                    WriteTag("DV", Blocks.Item(idx).Elementi.Item(eidx).DefaultValue);
                    WriteTag("AL", Blocks.Item(idx).Elementi.Item(eidx).Align);
                    WriteTag("FS", Blocks.Item(idx).Elementi.Item(eidx).FontSize);
                    Ser.endTag(null, "ELI");
                }
                Ser.endTag(null, "EL");
                Ser.endTag(null, "BKI");
            }
            Ser.endTag(null, "BK");
            Ser.endTag(null, "PRN");
            // flush the serializer and release the file
            Ser.endDocument();
            Fos.close();
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }

    }
    /**
     * Adds the loaded blocks to the current Blocks without clearing them, so a second load
     * continues the positions after the existing ones.
     */
    public void LoadFile(File file){
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(file);
            document.getDocumentElement().normalize();

            // lettura dati intestazione
            Title = document.getElementsByTagName("TITLE").item(0).getTextContent();
            Description = document.getElementsByTagName("TEXT").item(0).getTextContent();
            Area = document.getElementsByTagName("AREA").item(0).getTextContent();
            // A non-numeric ALLFILTER throws NumberFormatException, which also passes out of this
            // method.
            CanFilter = Integer.parseInt(document.getElementsByTagName("ALLFILTER").item(0).getTextContent());
            //make block list

            NodeList nodeList = document.getElementsByTagName("BKI");
            for (int idx = 0; idx < nodeList.getLength(); idx++) {
                Node node = nodeList.item(idx);
                if (node.getNodeType() == Node.ELEMENT_NODE){
                    // getting individual items
                    Element eElement = (Element) node;
                    ClsPrn_Block block = new ClsPrn_Block();
                    // The search also reaches the KY tags of this block's items, but the block's
                    // own KY comes first in document order, so item(0) is the block's key.
                    block.Key = eElement.getElementsByTagName("KY").item(0).getTextContent();
                    block.Tag = eElement.getElementsByTagName("TG").item(0).getTextContent();
                    block.Name = eElement.getElementsByTagName("NM").item(0).getTextContent();
                    // block items
                    NodeList nodeList1 = eElement.getElementsByTagName("ELI");
                    for (int idx1 = 0; idx1 < nodeList1.getLength(); idx1++) {
                        node = nodeList1.item(idx1);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            // Reusing eElement here does not affect the block, because all of the
                            // block's fields were read before the inner loop.
                            eElement = (Element) node;
                            ClsPrn_Item item = new ClsPrn_Item();
                            item.Key = eElement.getElementsByTagName("KY").item(0).getTextContent();
                            item.Tag = eElement.getElementsByTagName("TG").item(0).getTextContent();
                            item.Caption = eElement.getElementsByTagName("CP").item(0).getTextContent();
                            item.DefaultValue = eElement.getElementsByTagName("DV").item(0).getTextContent();
                            item.Align = eElement.getElementsByTagName("AL").item(0).getTextContent();
                            item.FontSize = eElement.getElementsByTagName("FS").item(0).getTextContent();
                            // Items are added in file order, so they get positions 1..n within the
                            // block.
                            block.Elementi.Add(item);
                        }
                    }
                    Blocks.Add(block);
                }
            }
        }
        catch (ParserConfigurationException e) {
            System.out.println(e.getMessage());
        }
        catch (SAXException e) {
            System.out.println(e.getMessage());
        }
        catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }
    public void ClearData(){
        Data = new ColPrn_Data();
    }
    /**
     * Appends testo to riga aligned within the width left on the line. For example, with riga "TOT
     * " and MaxColonne 32, "5,00" with "R" is padded to 28 characters, so the row ends at column
     * 32. An unknown alignment returns riga unchanged, and text longer than the remaining width is
     * appended without padding or cutting.
     */
    public String createString(String riga, String testo, String allinea){
        if (allinea.equals("L"))
            riga += testo;
        if (allinea.equals("C"))
            riga += Align_Center(testo, MaxColonne - riga.length());
        if (allinea.equals("R"))
            riga += Align_Right(testo, MaxColonne - riga.length());
        return riga;
    }
    /**
     * Rebuilds both output and outputHtml from scratch, so the layout and Data must be filled
     * before calling it. Each block becomes one HTML div, and each element becomes one row per
     * pass.
     */
    public void CreatePrint(Context context, String printerName){
        String theCapo = "\r\n";
        // The override from SetNumColPrinter replaces the default "\r\n" for every text line,
        // footer included.
        if (!modiCarriageReturn.isEmpty()) theCapo = modiCarriageReturn;
        // Overwrites MaxColonne, printerName and the command fields before any formatting reads
        // them.
        Blocks.SetNumColPrinter(printerName);
        String tmpTxt="";
        String alinga = "";
        // create string builder
        output = new StringBuilder();
        outputHtml = addStyle();
        for(int bidx=1;bidx <= Blocks.Count();bidx++){
            outputHtml.append("<div class=\"" + "normal" + "\">");
            // Each pass prints every element of the block once for row ridx. The check after the
            // element loop decides whether another row follows.
            for(int ridx = 0; ; ridx++){
                boolean idDataOk = false;
                for(int eidx=1;eidx <= Blocks.Item(bidx).Elementi.Count();eidx++){
                    // align
                    if(Blocks.Item(bidx).Elementi.Item(eidx).Align.equals("L")) alinga = "pLeft";
                    else if(Blocks.Item(bidx).Elementi.Item(eidx).Align.equals("R")) alinga = "pRight";
                    else if(Blocks.Item(bidx).Elementi.Item(eidx).Align.equals("C")) alinga = "pCenter";
                    // font size
                    if(Blocks.Item(bidx).Elementi.Item(eidx).FontSize.equals("L")) alinga+=" double";
                    // append style
                    outputHtml.append("<div class=\"Row " + alinga + "\">");
                    // se l'elemento non è fisso ripeto per il numero di dati presenti e non per il numero di righe
                    if(!Blocks.Item(bidx).Elementi.Item(eidx).Fixed()){
                        for(int datIdx=0; ; datIdx++ ){
                            // Matches the key built by AddData, e.g. AddData("IMP", "5,00", 2, 1)
                            // is found here as "IMP_2_1" on pass 2 as the second value.
                            String thekey = (Blocks.Item(bidx).Elementi.Item(eidx).Tag + "_" + ridx + "_" + datIdx);
                            ClsPrn_Data item = this.Data.Item(thekey);
                            // Data.Item returns an empty record for a missing key, and its empty
                            // Tag ends the loop. Sub-indexes must therefore run without gaps from
                            // 0: values at 0, 1 and 3 print only 0 and 1.
                            if(!item.Tag.equals("")){
                                idDataOk = true;
                                // Se la didascalia nei dati è valorizzata, metto quella didascalia al posto di quella della lista degli elementi.
                                if (!item.fixedCaption.equals(""))
                                     Blocks.mCol.get(Blocks.mColIndex.get(bidx)).Elementi.mCol.get(Blocks.Item(bidx).Elementi.mColIndex.get(eidx)).Caption = item.fixedCaption;
                                tmpTxt = PrintData(Blocks.Item(bidx).Elementi.Item(eidx), item.Text);
                                String tmpHtml = printHtmlN(Blocks.Item(bidx).Elementi.Item(eidx), item.Text, alinga);
                                if(!tmpTxt.equals("")) {
                                    output.append(tmpTxt + theCapo);
                                    outputHtml.append(tmpHtml);
                                }
                                idDataOk = true;
                            } else
                            {
                                break;
                            }
                        }
                    }
                    else
                    {
                        // Fixed elements are written on every pass, including the final pass of a
                        // detail block that finds no data.
                        output.append(PrintData(Blocks.Item(bidx).Elementi.Item(eidx), "") + theCapo);
                        if(Blocks.Item(bidx).Elementi.Item(eidx).Tag.equals("EFLINE"))
                            outputHtml.append("<hr size=1>");
                        else
                            outputHtml.append("<span class=\" " + alinga + "\">"+Blocks.Item(bidx).Elementi.Item(eidx).DefaultValue + "</span>");
                    }
                    outputHtml.append("</div>");
                }
                // A block that is not a detail block stops after row 0 unless isSimple is set. A
                // detail block with rows 0 and 1 runs passes 0, 1 and 2, and pass 2 finds nothing
                // and stops.
                if(!idDataOk || (Blocks.Item(bidx).IsDettaglio() || this.isSimple)==false){
                    break;
                }
            }
            outputHtml.append("</div>");
        }
        // After all blocks, a dash line the full MaxColonne width separates the body from the
        // footer.
        output.append(this.RipetiCarattere(MaxColonne, "-") + theCapo);
      // scrive la versione
        try {
            String riga2 = "";
            // This compares the parameter, not the field, and the match is case-sensitive.
            if (printerName.equals("ZEBRA"))
                riga2 = "  ";
            // The version name comes from the app's own package info; if the lookup fails, a line
            // without a version is printed instead.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            output.append ("NL" + Align_Center(riga2 + "Cash 2.0: Versione " + version, MaxColonne) + theCapo);
        } catch (PackageManager.NameNotFoundException e) {
            output.append("NL" + Align_Center("Cash 2.0: NV", MaxColonne) + theCapo);
        }
        output.append ("NL" + Align_Center("www.vendor.example", MaxColonne) + theCapo);
        // escie 6 comando righe vuote
        output.append ("NL" + theCapo);
        output.append ("NL" + theCapo);
        output.append ("NL" + theCapo);
        output.append ("NL" + theCapo);
        output.append ("NL" + theCapo);
        output.append ("NL" + theCapo);


        // Closes the body and html tags that addStyle opened.
        outputHtml.append("</body>");
        outputHtml.append("</html>");

    }
    /**
     * Returns an empty string for qta zero or below, e.g. (3, "-") gives "---".
     */
    public String RipetiCarattere(int qta, String car){
        String tmp = "";
        for(int i=0;i < qta;i++){
            tmp+=car;
        }
        return tmp;
    }
    /**
     * Pads on the left only, and the integer division rounds down: ("ABC", 10) gets 3 spaces,
     * giving 6 characters. Text at or over maxLen comes back unchanged, not cut.
     */
    private String Align_Center(String inpput, int maxLen){
        int len = (maxLen - inpput.length()) / 2;
        String tmp = "";
        if(len > 0){
            for(int i=0;i < len;i++){
                tmp+=" ";
            }
            tmp = tmp + inpput;
        }else{
            tmp = inpput;
        }
        return  tmp;
    }
    /**
     * Pads on the left to exactly maxLen, e.g. ("5,00", 10) gets 6 spaces; longer text comes back
     * unchanged.
     */
    public String Align_Right(String inpput, int maxLen){
        int len = maxLen - inpput.length();
        String tmp = "";
        if(len > 0){
            for(int i=0;i < len;i++){
                tmp+=" ";
            }
            tmp = tmp + inpput;
        }else{
            tmp = inpput;
        }
        return  tmp;
    }
    /**
     * Builds a per-collector summary of amounts per venue with "\n\r" line ends. It sets
     * MaxColonne to 42 for good, which later formatting also reads. If Costanti.LocaliLavorati is
     * null, only the header and the first dash line are returned.
     */
    public String getRiepilocoTemporaneo(){
        MaxColonne = 42;
        String tmpTxt = "";
        String riga = Align_Center("RIEPILOGO ESATTORE", MaxColonne) + "\n\r";
        riga += "NOME ESATTORE: " + "  "  + Costanti.curUtente.nome + "\n\r";

        riga += RipetiCarattere(MaxColonne, "-") + "\n\r";

        double tot = 0;
        if (Costanti.LocaliLavorati != null) {
			HashMap lstLoc = GetLists.getLocaliListIncassati();
            // Walks positions 1..size, so the map from GetLists must use the Integer keys 1..n.
            for (int idxLoc = 1; idxLoc <= lstLoc.size(); idxLoc++) {
                ClsLocaliListItem item = Costanti.listaLocali.mCol.get(lstLoc.get(idxLoc));
                ClsLocale loc = Costanti.LocaliLavorati.Item("L" + item.IdDb);
                // Each item keyed "A1".."An" is refreshed before IncassoEsattore is read for the
                // venue.
                for (int idxApp = 1; idxApp <= loc.Apparecchi.Count(); idxApp++) {
                    loc.Apparecchi.Item("A" + idxApp).Refresh();
                }
                tot += loc.IncassoEsattore(0,0);
                riga += Align_Center(loc.Nome, 42) + "\n\r";
                // The label has 15 characters and the amount is right-aligned in 27, filling the
                // 42-column line.
                riga += "Quota esattore:" + Align_Right(utility.ConvertDouble(loc.IncassoEsattore(0,0)), 27) + "\n\r";

                riga += RipetiCarattere(MaxColonne, "-") + "\n\r";
            }
            riga += RipetiCarattere(MaxColonne, " ") + "\n\r";
            // The label has 22 characters and the amount field 20, again filling 42 columns.
            riga += "Quota totale esattore:" + Align_Right(utility.ConvertDouble(tot) , 20) + "\n\r";
            // No terminator follows this dash line, so the next run of spaces continues on the
            // same line.
            riga += RipetiCarattere(MaxColonne, "-");
            riga += RipetiCarattere(MaxColonne, " ") + "\n\r";
            riga += RipetiCarattere(MaxColonne, " ") + "\n\r";
            riga += RipetiCarattere(MaxColonne, " ") + "\n\r";
            riga += RipetiCarattere(MaxColonne, " ") + "\n\r";
            riga += RipetiCarattere(MaxColonne, " ") + "\n\r";

        }

        tmpTxt = riga;
        return tmpTxt;
    }
    /**
     * Follows the same rules as PrintData, but a line element gives "<hr />" and the prefix is
     * empty unless the tag marks a barcode, e.g. FontSize "N" plus text for a plain element.
     */
    public String printHtml(ClsPrn_Item element, String data1){
        String theBuffer = "";
        String alnga = "";
        String barCode = "";
        String tmpTxt = "";

        if (element.Tag.equals("EFTEXT")) {
            tmpTxt = "" + element.DefaultValue;

                if (element.Align.equalsIgnoreCase("L") || element.Align.equalsIgnoreCase("")) {
                    if (printerName.equals("ZEBRA"))
                        tmpTxt = "  " + element.DefaultValue + "";
                    else
                        tmpTxt = element.DefaultValue + "";


                }
                if (element.Align.equalsIgnoreCase("C"))
                    tmpTxt = Align_Center(element.DefaultValue, MaxColonne);
                if (element.Align.equalsIgnoreCase("R"))
                    tmpTxt = Align_Right(element.DefaultValue, MaxColonne);


        }
        else
        if (element.Tag.equals("EFLINE")) {
            tmpTxt = "<hr />" ;
        } else {
            if (element.Tag.equalsIgnoreCase("LBLNOBON")) {
                if (data1.equalsIgnoreCase("@PRN@"))
                    tmpTxt = element.Caption;
                else
                    tmpTxt = "";
            } else if (element.Tag.substring(0, 2).equals("BC")) {
                tmpTxt = data1;
                barCode = "B";
            } else {
                alnga = "";
                if (!element.Caption.equals("")) {
                    if (printerName.equals("ZEBRA"))
                        alnga = "  " + element.Caption + " ";
                    else
                        alnga = element.Caption + " ";
                }
                if (element.Align.equalsIgnoreCase("L") || element.Align.equalsIgnoreCase(""))
                    if (printerName.equals("ZEBRA"))
                        alnga += "  " + data1;
                    else
                        alnga += data1;

                if (element.Align.equalsIgnoreCase("C"))
                    alnga += Align_Center(data1, MaxColonne - alnga.length());
                if (element.Align.equalsIgnoreCase("R"))
                    tmpTxt = alnga + Align_Right(data1, MaxColonne - alnga.length());
                else
                    tmpTxt = alnga;
            }
        }
        theBuffer = element.FontSize + barCode + tmpTxt;

        return  theBuffer;
    }

    /**
     * Writes carattere, "L", the data and the terminator. For example, addLine("N","TOTALE") gives
     * "NLTOTALE\r\n" by default, and output is created if it is still null.
     */
    public void addLine(String carattere, String data){
        // This local shadows the field and takes the field's override when one is set.
        String modiCarriageReturn = "\r\n";
        if (!this.modiCarriageReturn.isEmpty()) modiCarriageReturn = this.modiCarriageReturn;
        addLine(carattere, data, modiCarriageReturn);
    }
    /**
     * Uses the terminator exactly as given, ignoring the stored override.
     */
    public void addLine(String carattere, String data, String modiCarriageReturn){
        if(output == null) {
            output = new StringBuilder();
        }
        output.append (carattere + "L" + data + modiCarriageReturn);
    }
    public void setSimple(){
        // No method here sets it back, so it stays in force for this instance.
        isSimple = true;
    }
    /**
     * Renders the layout with default values only, no Data. The block whose key equals selectKey
     * gets the "selected" style. The result is a style block plus divs, without html or body tags.
     */
    public String getHtmlPreview(String selectKey){
        StringBuilder theHtml = new StringBuilder();
        theHtml.append("<style>");
        theHtml.append("body {font-family:courier new; font-size:11px; margin: 0px}");
        theHtml.append(".lbl {float: left; width:48%}");
        theHtml.append(".data {font-style: italic; color: gray; float: right; width:48%}");
        theHtml.append(".dataf {font-style: italic; color: gray; }");
        theHtml.append("div.selected {border: 1px dotted gray; background-color: #FFFEC7; margin-top:1px;margin-bottom:1px;}");
        theHtml.append("div.normal {border: 1px dotted silver;margin-top:0px;margin-bottom:0px}");
        theHtml.append("div.row {width: 100%; padding-top:1px; padding-bottom:1px}");
        theHtml.append(".pLeft {text-align: left}");
        theHtml.append(".pCenter {text-align: center}");
        theHtml.append(".pRight {text-align: right}");
        theHtml.append(".double {font-size: 13px}");
        theHtml.append("</style>");

        // blocco
        String alinga = "";
        for(int bidx=1;bidx <= Blocks.Count();bidx++){
            theHtml.append ("<div class=\"" + ((selectKey.equals(Blocks.Item(bidx).Key))  ? "selected" : "normal") + "\">");

            for(int eidx=1;eidx <= Blocks.Item(bidx).Elementi.Count();eidx++){
                // align
                if(Blocks.Item(bidx).Elementi.Item(eidx).Align.equals("L")) alinga = "pLeft";
                else if(Blocks.Item(bidx).Elementi.Item(eidx).Align.equals("R")) alinga = "pRight";
                else if(Blocks.Item(bidx).Elementi.Item(eidx).Align.equals("C")) alinga = "pCenter";
                // font size
                if(Blocks.Item(bidx).Elementi.Item(eidx).FontSize.equals("L")) alinga+=" double";
                // append style
                    theHtml.append("<div class=\"Row " + alinga + "\">");
                    // lines
                    if (Blocks.Item(bidx).Elementi.Item(eidx).Tag.equals("EFLINE"))
                        theHtml.append("<hr size=1>");
                    else if (Blocks.Item(bidx).Elementi.Item(eidx).Tag.equals("EFTEXT"))
                        theHtml.append(Blocks.Item(bidx).Elementi.Item(eidx).DefaultValue);
                    else if (!Blocks.Item(bidx).Elementi.Item(eidx).IsEtichetta) {
                        if (!Blocks.Item(bidx).Elementi.Item(eidx).Caption.isEmpty())
                            theHtml.append("<span class=\"lbl pLeft\">" + Blocks.Item(bidx).Elementi.Item(eidx).Caption + "</span>");
                        theHtml.append("<span class=\""+alinga + "\">" + Blocks.Item(bidx).Elementi.Item(eidx).DefaultValue + "</span>");
                    }
                theHtml.append("</div>");

            }
            theHtml.append("</div>");
        }

        return theHtml.toString();
    }
    /**
     * Returns one HTML fragment per value, ending in "<br>". For caption "TOT", data "5,00" and
     * align "pRight", it gives a left label span, then a "pRight" span holding "5,00".
     */
    private String printHtmlN(ClsPrn_Item element, String data1, String align ){
        String theBuffer = data1;

        if (element.Tag.equals("EFTEXT"))
        {
            theBuffer = "" + element.DefaultValue;

        } else {
            if (element.Tag.equals("EFLINE")) {
                theBuffer ="<hr size=1>";

            } else {
                // Tags starting with "BC" keep the raw data1 as the fragment, without spans.
                if (!element.Tag.substring(0, 2).equals("BC")) {
                    theBuffer = "";
                    if (!element.Caption.equals("")) {
                            theBuffer = "<span class=\"lbl pLeft\">" + element.Caption + "</span>";
                    }
                        theBuffer += "<span class=\"" + align + "\">" + data1 + "</span>";
                }
            }
        }
        theBuffer += "<br>";

        return theBuffer;
    }
    public void Print() {
    }
    //dtos for item, block, data and colection related properties and methods
    public class ClsPrn_Item implements Cloneable {
        public int Index;
        public String Key = "";
        public String Tag = "";
        public boolean IsEtichetta;
        public String Caption = "";
        public String DefaultValue = "";
        public String Align = "";
        public String FontSize = "";

        public boolean ListaTxt() {
            return (!Caption.equals(""));
        }

        /**
         * Decides which branch CreatePrint takes: fixed elements print once per pass, the others
         * once per data value.
         */
        public boolean Fixed() {
            return (Tag.equalsIgnoreCase("EFTEXT") || Tag.equalsIgnoreCase("EFLINE"));
        }

        /**
         * Must be called explicitly; otherwise Align and FontSize stay "".
         */
        public void New() {
            FontSize = "N";
            Align = "L";
        }

        /**
         * Object.clone copies fields shallowly; because the class implements Cloneable, the catch
         * is not reached.
         */
        public ClsPrn_Item Clone() {
            ClsPrn_Item clone = null;
            try {
                clone = (ClsPrn_Item) super.clone();
            } catch (CloneNotSupportedException e) {
            }
            return clone;
        }
    }


    /**
     * Holds elements in two maps, key to item and 1-based position to key, and reads by position
     * go through both.
     */
    public class CoLPrn_Items {
        HashMap<String, ClsPrn_Item> mCol = new HashMap<String, ClsPrn_Item>();
        HashMap<Integer, String> mColIndex = new HashMap<Integer, String>();

        // Aggiunge un elemento; Restituisce l'elemento stesso
        public ClsPrn_Item Add(ClsPrn_Item tmpSRC) {
            _NextIndex = 1;
            tmpSRC.Index = mCol.size() + 1;
            mColIndex.put(tmpSRC.Index, tmpSRC.Key);
             mCol.put(tmpSRC.Key, tmpSRC);
            return tmpSRC;
        }

        // Prendi un elemento tramit Key
        public ClsPrn_Item Item(String tmpResult1) {
                return mCol.get(tmpResult1);
        }

        // Prendi un elemento tramit Index
        public ClsPrn_Item Item(int tmpResult) {
            String tmpIdx = mColIndex.get(tmpResult);
                return mCol.get(tmpIdx);
        }

        // Rimuove un elemento
        public void Remove(String tmpResult) {
            int i = 0;
            HashMap<Integer, String> newColIndex = new HashMap<Integer, String>();
            HashMap<String, ClsPrn_Item> newCol = new HashMap<String, ClsPrn_Item>();
            // salva le collezioni correnti
            newColIndex = mColIndex;
            newCol = mCol;
            mColIndex = new HashMap<Integer, String>();
            mCol = new HashMap<String, ClsPrn_Item>();
            for (int id = 1; id <= newCol.size(); id++) {
                String tmpIdx = newColIndex.get(id);
                if (tmpIdx.equalsIgnoreCase(tmpResult) == false) {
                    i += 1;
                    ClsPrn_Item tmpIt = new ClsPrn_Item();
                    tmpIt = newCol.get(tmpIdx);
                    mColIndex.put(i, tmpIdx);
                    mCol.put(tmpIdx, tmpIt);
                }
            }

        }

        /**
         * Copies each position into its item's Index field.
         */
        public void FixIndex() {
            int i;
            for (i = 1; i <= mCol.size(); i++) {
                Item(i).Index = i;
            }
        }

        /**
         * Swaps the element with its neighbour: "UP" moves to position-1 and "DOWN" to position+1.
         * The first element moving up, the last moving down, or any other direction string changes
         * nothing.
         */
        public void Move(String tmpKey, String Direction) {
            int newInd = 0;
            if (Direction.equals("UP")) {
                if (Item(tmpKey).Index > 1) {
                    newInd = Item(tmpKey).Index - 1;
                }
            }
            if (Direction.equals("DOWN")) {
                if (Item(tmpKey).Index < mCol.size()) {
                    newInd = Item(tmpKey).Index + 1;
                }
            }


            if (newInd > 0) {
                // move
                ClsPrn_Item tmpMov = new ClsPrn_Item();
                // The clone replaces the stored object under the same key, so references held
                // elsewhere to the old object no longer point into this collection.
                tmpMov = Item(tmpKey).Clone();

                // remove original item
                mCol.remove(tmpKey);
                // add copy of moved item
                 if(newInd == mCol.size() + 1)
                    mCol.put(tmpMov.Key, tmpMov);
                else
                    mCol.put(tmpMov.Key, tmpMov);
                // The clone still carries the old Index, so that position takes the neighbour's
                // key and newInd takes this key; FixIndex then renumbers the Index fields.
                mColIndex.put(Item(tmpKey).Index, mColIndex.get(newInd));
                mColIndex.put(newInd, tmpKey);
                // fix index
                FixIndex();

            }
        }

        public int _NextIndex = 0;
        // Conta gli elementi presenti nella Colection
        public int Count() {
            return mCol.size();
        }

        public int NextIndex() {
            return _NextIndex;
        }
    }

    /**
     * One layout block, whose Elementi are printed in position order.
     */
    public class ClsPrn_Block implements Cloneable {
        public int Index;
        public String Key = "";
        public String Tag = "";
        public String Name = "";
        public CoLPrn_Items Elementi = new CoLPrn_Items();

        /**
         * True when Tag is longer than two characters and its second character is "M", e.g. "BMD"
         * is true but "BM" is false.
         */
        public boolean IsDettaglio() {
            if (this.Tag.length() > 2) {
                return this.Tag.substring(1, 2).equals("M");
            } else {
                return false;
            }
        }

        /**
         * The clone shares its Elementi collection with the original.
         */
        public ClsPrn_Block Clone() {
            ClsPrn_Block clone = null;
            try {
                clone = (ClsPrn_Block)super.clone();
            } catch(CloneNotSupportedException e) {
            }
            return clone;
        }
    }

    /**
     * Same two-map structure and Add, Remove and Move rules as CoLPrn_Items, applied to blocks.
     */
    public class ColPrn_Blocks {
        public HashMap<String, ClsPrn_Block> mCol = new HashMap<String, ClsPrn_Block>();
        public HashMap<Integer, String> mColIndex = new HashMap<Integer, String>();

        // Aggiunge un elemento; Restituisce l'elemento stesso
        public ClsPrn_Block Add(ClsPrn_Block tmpSRC) {
            tmpSRC.Index = mCol.size() + 1;
            _NextIndex++;
            mColIndex.put(tmpSRC.Index, tmpSRC.Key);
            mCol.put(tmpSRC.Key, tmpSRC);
            return tmpSRC;
        }

        // Prendi un elemento tramit Key
        public ClsPrn_Block Item(String tmpResult1) {
            return mCol.get(tmpResult1);
        }

        // Prendi un elemento tramit Index
        public ClsPrn_Block Item(int tmpResult) {
            String tmpIdx = mColIndex.get(tmpResult);
                return mCol.get(tmpIdx);

        }

        // Rimuove un elemento
        public void Remove(String tmpResult) {
            int i = 0;
            HashMap<Integer, String> newColIndex = new HashMap<Integer, String>();
            HashMap<String, ClsPrn_Block> newCol = new HashMap<String, ClsPrn_Block>();
            // salva le collezioni correnti
            newColIndex = this.mColIndex;
            newCol = this.mCol;
            mColIndex = new HashMap<Integer, String>();
            mCol = new HashMap<String, ClsPrn_Block>();
            for (int id=1;id<=newCol.size();id++) {
                String tmpIdx = newColIndex.get(id);
                if (!tmpIdx.equalsIgnoreCase(tmpResult)) {
                    i +=1;

                    ClsPrn_Block tmpIt = new ClsPrn_Block();
                    tmpIt = newCol.get(tmpIdx);
                    mColIndex.put(i, tmpIdx);
                    mCol.put(tmpIdx, tmpIt);
                }
            }

        }

        private void FixIndex() {

                for (int idx = 1;idx <= this.mCol.size();idx++) {
                    Item(idx).Index = idx;
                }

        }

        public void Move(String tmpKey, String Direction) {
            int newInd = 0;
            if (Direction.equals("UP")) {
                if (Item(tmpKey).Index > 1) {

                    newInd = Item(tmpKey).Index - 1;

                }
            }
            if (Direction.equals("DOWN")) {
                if (Item(tmpKey).Index < mCol.size()) {

                    newInd = Item(tmpKey).Index + 1;

                }
            }

            if (newInd > 0) {
                // move
                ClsPrn_Block tmpMov = new ClsPrn_Block();
                tmpMov =  Item(tmpKey).Clone();

                // remove original item
                this.mCol.remove(tmpKey);
                // add copy of moved item
                if(newInd == this.mCol.size() + 1)
                    mCol.put(tmpMov.Key, tmpMov);
                else
                    mCol.put(tmpMov.Key, tmpMov);
                mColIndex.put(Item(tmpKey).Index, mColIndex.get(newInd));
                mColIndex.put(newInd, tmpKey);
                // fix index
                FixIndex();

            }
        }

        public int _NextIndex = 0;
        // Conta gli elementi presenti nella Colection
        public int Count() {
            return mCol.size();
        }

        /**
         * Writes the outer width, printer name and command fields. It differs from the outer
         * method in three ways: it sets printerName, one name gets 68 columns here instead of 30,
         * and the name that the outer method pairs with a "\r" terminator falls to the 32 default
         * without touching that terminator.
         */
        public void SetNumColPrinter(String PrinterName) {
            MaxColonne = 32;
            printerName = PrinterName;
            cmd_AltezzaNormale = new String(new byte[]{0x1B, 0x21, 0x01});
            cmd_DoppiaAltezza = new String(new byte[]{0x1B, 0x21, 0x41});
            if (PrinterName.equalsIgnoreCase("MPP")) {
                MaxColonne = 32;
                cmd_AltezzaNormale = new String(new byte[]{0x1B, 0x21, 0x01});
                cmd_DoppiaAltezza = new String(new byte[]{0x1B, 0x21, 0x41});
            }
            // REGO
            if (PrinterName.equalsIgnoreCase("REGO")) {
                MaxColonne = 47;
                byte[] cmdFf = {0x00};
                cmd_AltezzaNormale = new String(new byte[]{0x1B, 0x21, 0x11, 0x1B, 0x32});
                cmd_DoppiaAltezza = new String(new byte[]{0x1B, 0x21, 0x03, 0x1B, 0x32});
                cmd_BarCodeStart = new String(new byte[]{0x1D, 0x6B, 0x05});
                cmd_BarCodeEnd = new String(cmdFf);

            }
            // 1300
            if (PrinterName.equalsIgnoreCase("AP 1300")) {
                MaxColonne = 42;
                byte[] cmdFf = {0x00};
                cmd_AltezzaNormale = new String(new byte[]{0x1B, 0x21, 0x01, 0x1B, 0x32});
                cmd_DoppiaAltezza = new String(new byte[]{0x1B, 0x21, 0x11, 0x1B, 0x32});
                cmd_BarCodeStart = new String(new byte[]{0x1D, 0x6B, 0x05});
                cmd_BarCodeEnd = new String(cmdFf);
            }

            if (PrinterName.equalsIgnoreCase("ZEBRA")) {
                MaxColonne = 68;
                cmd_AltezzaNormale = new String(new byte[]{0x1B, 0x21, 0x01});
                cmd_DoppiaAltezza = new String(new byte[]{0x1B, 0x21, 0x41});
            }
            if (PrinterName.equalsIgnoreCase("CUSTOM")) {
                MaxColonne = 32;
                cmd_AltezzaNormale = new String(new byte[]{0x1B, 0x21, 0x01});
                cmd_DoppiaAltezza = new String(new byte[]{0x1B, 0x21, 0x41});
            }
        }


    }

    public class ColPrn_Data {
        public HashMap<String, ClsPrn_Data> mCol = new HashMap<String, ClsPrn_Data>();
        public HashMap<Integer, String> mColIndex = new HashMap<Integer, String>();

        // Aggiunge un elemento; Restituisce l'elemento stesso
        public ClsPrn_Data Add(ClsPrn_Data tmpSRC) {
            // Position is mColIndex.size()+1. A duplicate key replaces the record in mCol while
            // the position map still grows, so Count can be less than the number of positions.
            mColIndex.put(this.mColIndex.size() + 1, tmpSRC.Key);
            mCol.put(tmpSRC.Key, tmpSRC);

            return tmpSRC;
        }

        // Prendi un elemento tramit Key
        public ClsPrn_Data Item(String tmpResult1) {
            if (mCol.get(tmpResult1) != null)
                return mCol.get(tmpResult1);
            else
                return new ClsPrn_Data();
        }

        // Prendi un elemento tramit Index
        public ClsPrn_Data Item(int tmpResult) {
            String tmpIdx = mColIndex.get(tmpResult);
            return mCol.get(tmpIdx);
        }

        // Conta gli elementi presenti nella Colection
        public int Count() {
            return mCol.size();
        }
    }

    /**
     * One value to print. Key is tag_index_subIndex, and Text is the string the formatters use.
     */
    public class ClsPrn_Data{
        public int Index;
        public String Key = "";
        public String Tag = "";
        public String Value = "";
        public String Text = "";
        public ColPrn_Data Data = new ColPrn_Data();
        public int SubIndex;
        public ColPrn_Blocks Blocks = new ColPrn_Blocks() ;
        //La didascalia del field, quando sono i dati stessi a fornirla per identificare la riga della query.
        public String fixedCaption = "";

        /**
         * Replaces the nested Blocks collection with an empty one.
         */
        public void New(){
            this.Blocks = new ColPrn_Blocks();
        }

        /**
         * Returns an empty string whatever Value holds, as do the two methods that follow.
         */
        public String ValueAsInteger(){
            return "";
        }

        public String ValueAsCurrency(){
            return "";
        }

        public String ValueAsNumber(){
            return "";
        }

    }

    /**
     * Builds the tag_index_subIndex key that CreatePrint looks up with row and sub-index, e.g.
     * ("IMP", "5,00", 2, 1) gives "IMP_2_1". A repeated key replaces the earlier value.
     */
    public void AddData( String tag,String  valore, int index, int subIndex, String fixedCaption){
        ClsPrn_Data clsprn_data = new ClsPrn_Data();
        clsprn_data.Index = index;
        clsprn_data.Tag = tag ;
        clsprn_data.Text = valore;
        clsprn_data.SubIndex = subIndex ;
        clsprn_data.Key = tag + "_" + Integer.toString(index) + "_" + Integer.toString(subIndex);
        clsprn_data.fixedCaption = fixedCaption;

        Data.Add(clsprn_data);
    }
    /**
     * Defaults index and subIndex to 0, which prints as row 0, first value.
     */
    public void AddData(String tag, String  valore){
         AddData( tag, valore, 0, 0);
    }
    public void AddData(String tag,String  valore, int index){
         AddData( tag, valore, index, 0);
    }

    public void AddData(String tag, String  valore, int index, int subIndex){
        AddData(tag, valore, index, subIndex, "");
    }
    /**
     * Returns FontSize, then "L" for a text line or "B" for a barcode, then the text. For example,
     * caption "TOTALE", data "12,00", align "R", FontSize "N" and width 32 give "NLTOTALE "
     * followed by 20 spaces and "12,00", 32 characters after the prefix.
     */
    public String PrintData(ClsPrn_Item element, String data1){
        String theBuffer = "";
        String alnga = "";
        String tmpTxt = "";
        String barCode = "L";


        if (element.Tag.equals("EFTEXT"))
        {
                tmpTxt = "" + element.DefaultValue;

                    if (element.Align.equalsIgnoreCase("L") || element.Align.equalsIgnoreCase("")) {
                        if (printerName.equals("ZEBRA"))
                            tmpTxt = "  " + element.DefaultValue + "";
                        else
                            tmpTxt = element.DefaultValue + "";


                    }
                    if (element.Align.equalsIgnoreCase("C"))
                        tmpTxt = Align_Center(element.DefaultValue, MaxColonne);
                    if (element.Align.equalsIgnoreCase("R"))
                        tmpTxt = Align_Right(element.DefaultValue, MaxColonne);

        }
        else
        {
            if (element.Tag.equals("EFLINE"))
            {
                // A line element becomes a dash run the full MaxColonne width.
                tmpTxt = this.RipetiCarattere(MaxColonne, "-");
            }else {
                // The caption prints only when data1 equals "@PRN@" in any case; otherwise the
                // text is empty but the prefix is still returned.
                if (element.Tag.equalsIgnoreCase("LBLNOBON")) {
                        if (data1.equalsIgnoreCase("@PRN@"))
                            tmpTxt = element.Caption;
                        else
                        tmpTxt = "";
                } else {
                    // Tags here must have at least two characters, since substring(0, 2) throws
                    // otherwise.
                    if (element.Tag.substring(0, 2).equals("BC")) {
                        tmpTxt = data1;
                        barCode = "B";
                    } else {
                        alnga = "";
                        if (!element.Caption.equals("")) {
                                if (printerName.equals("ZEBRA"))
                                    alnga = "  " + element.Caption + " ";
                                else
                                    alnga = element.Caption + " ";
                        }
                        // "L" or an empty Align appends the data after the caption. "C" centres it
                        // in the width left after the caption, e.g. 25 columns left and 5
                        // characters of data gives 10 spaces.
                        if (element.Align.equalsIgnoreCase("L") || element.Align.equalsIgnoreCase(""))
                            if (printerName.equals("ZEBRA"))
                                alnga += "  " + data1;
                            else
                                alnga += data1;

                        if (element.Align.equalsIgnoreCase("C"))
                            alnga += Align_Center(data1, MaxColonne - alnga.length());
                         if (element.Align.equalsIgnoreCase("R"))
                            tmpTxt = alnga + Align_Right(data1, MaxColonne - alnga.length());
                         else
                            tmpTxt = alnga;
                    }
                }
            }
        }

        // The prefix is always present, so the result is never shorter than two characters when
        // FontSize has one.
        theBuffer = element.FontSize + barCode + tmpTxt;

        return theBuffer;

    }

    //XML functions
    public void WriteTag(String tagName, String xml){
        try{
            Ser.startTag(null, tagName);
            Ser.text(xml);
            Ser.endTag(null, tagName);
        }
        catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
        }
        catch (IllegalStateException e) {
            System.out.println(e.getMessage());
        }
        catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Opens html, head, style and body with the same rules as getHtmlPreview, leaving body and
     * html open for CreatePrint to close.
     */
    private StringBuilder addStyle(){
        StringBuilder theHtml = new StringBuilder();
        theHtml.append("<html>");
        theHtml.append("<head>");
        theHtml.append("<style>");
        theHtml.append("body {font-family:courier new; font-size:11px; margin: 0px}");
        theHtml.append(".lbl {float: left; width:48%}");
        theHtml.append(".data {font-style: italic; color: gray; float: right; width:48%}");
        theHtml.append(".dataf {font-style: italic; color: gray; }");
        theHtml.append("div.selected {border: 1px dotted gray; background-color: #FFFEC7; margin-top:1px;margin-bottom:1px;}");
        theHtml.append("div.normal {border: 1px dotted silver;margin-top:0px;margin-bottom:0px}");
        theHtml.append("div.row {width: 100%; padding-top:1px; padding-bottom:1px}");
        theHtml.append(".pLeft {text-align: left}");
        theHtml.append(".pCenter {text-align: center}");
        theHtml.append(".pRight {text-align: right}");
        theHtml.append(".double {font-size: 13px}");
        theHtml.append("</style>");
        theHtml.append("</head>");
        theHtml.append("<body>");

        return theHtml;

    }



}
