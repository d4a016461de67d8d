/*
 * Dumps the money totals of each worked location in Costanti.LocaliLavorati, and of each of its
 * machines. getDebugList returns them as pipe-delimited text, and WritexmlDebug writes them as an
 * indented UTF-8 XML file at Data/debug.xml under SdkTarget30's main folder. Both walk the same
 * nested structure: locations by position through an index of uids, then each location's
 * Apparecchi by position. The two methods are independent. The XML one needs
 * SdkTarget30.inizializza to have run so the path resolves, and it needs the Data folder to exist.
 * Key names are not the same in the two formats, so a reader of either must use that format's own
 * labels.
 */
package meldanex.com.age_gamenet_cash.core.filemanager;

import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.locali.ClsLocale;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class WriteDebugFile {

	/**
	 * Output buffer of getDebugList. It is reset at the start of each call, so the returned string
	 * holds only that call's dump.
	 */
	private String Res;

	public String getDebugList() {
		
		Res = "";
		// Positions run from 1 to Count inclusive. With no worked locations the loop is skipped
		// and the result is "".
		for (int x=1;x<=Costanti.LocaliLavorati.Count();x++) {
    		// The index maps a position key to a location uid, e.g. "L1" to 57, and the location
    		// is then fetched with "L57". The collection itself is keyed by uid, not by position.
    		long uid = Long.valueOf(Costanti.LocaliLavorati.mColIndex.get("L" + x));
    		// The cast assumes each item in LocaliLavorati is a ClsLocale.
    		ClsLocale loc = (ClsLocale) Costanti.LocaliLavorati.Item("L" + uid);
         	// Each key|value pair ends with a newline. INCASSO is local plus company takings, e.g.
         	// 120.5 + 80.0 gives 200.5 before ConvertDouble formats it. Only the three takings go
         	// through ConvertDouble here; the other values are concatenated as they are. SOSPESO
         	// and RIENTRO read the Importo of the single "N" and "R" entries of Sospesi, while
         	// BONIFICO, SOSPPREC and ATTESABONIFICO use Totale over the codes "I", "P" and "B".
         	Res += "L|" + loc.Nome + "\n" +
         			"INCASSO|" + utility.ConvertDouble((loc.IncassoLocale(0,0) + loc.IncassoSocieta(0,0))) + "\n" + 
         			"INCSOC|" + utility.ConvertDouble(loc.IncassoSocieta(0,0)) + "\n" + 
         			"INCLOC|" + utility.ConvertDouble(loc.IncassoLocale(0,0)) + "\n" + 
         			"PREU|" + loc.TotalePREU(0,0) + "\n" + 
         			"RETE|" + loc.TotaleRete(0,0) + "\n" + 
         			"AAMS|" + loc.TotaleAAMS(0,0) + "\n" + 
         			"TASSE|" + loc.TotaleTasse(0,0) + "\n" +
         			"INCESA|" + loc.IncassoEsattore(0,0) + "\n" +
         			"BONIFICO|" + loc.Sospesi.Totale("I",0,"","") + "\n" +
         			"SCONTI|" + loc.Sconti.Totale("",0,0) + "\n" +
         			"BONUS|" + loc.TotaleBonus(0,0) + "\n" +
         			"TOTENTRATE|" + loc.TotaleEntrate(0, 0) + "\n" +
         			"TOTUSCITE|" + loc.TotaleUscite(0, 0) + "\n" +
         			"ACCONTO|" + loc.SaldoAcconti(0,0) + "\n" +
         			"SOSPESO|" + loc.Sospesi.Item("N").Importo + "\n" +
         			"RIENTRO|" + loc.Sospesi.Item("R").Importo + "\n" +
         			"REFILL|" + loc.TotaleRefillSocieta(0, 0) + "\n" +
         			"SOSPPREC|" + loc.Sospesi.Totale("P",0,"","") + "\n" +
                    "IMPASSEGNI|" + loc.ImportoAssegni + "\n" +
         			"ATTESABONIFICO|" + loc.Sospesi.Totale("B",0,"","") + "\n" +
                    "ACCNUOVI|" + loc.Acconti.Totale("N",0) + "\n" +
                    "ACCPRECEDENTE|" + loc.Acconti.Totale("P",0) + "\n" +
                    "ACCUTILIZZATO|" + loc.Acconti.Totale("U",0) + "\n";

            // No newline follows, so the first machine's "A|" joins this marker: one machine gives
            // "AWP|A|IDDB|...", and none gives "AWP||AWP|\n".
            Res +=  "AWP|";
         	for (int i=1;i<=loc.Apparecchi.Count();i++) {
         		// Machines are keyed directly by position, "A1" to "An", unlike locations, which
         		// go through the uid index.
         		ClsApparecchio cls = (ClsApparecchio) loc.Apparecchi.Item("A"+i);
         		Res +=  "A|";
         		// C1 counters are labelled CNIN and C2 counters CNOUT, each with its new and old
         		// reading. INC, PARLOCALE, PARSOCIETA and ESA are computed by the machine object
         		// at the moment of the call.
         		Res +=  "IDDB|" + cls.Identificativo + "\n" +
         				"CNINNEW|" + cls.Contatori.Item("C1").cnNew + "\n" +
         				"CNINOLD|" + cls.Contatori.Item("C1").cnOld + "\n" +
         				"CNOUTNEW|" + cls.Contatori.Item("C2").cnNew + "\n" +
         				"CNOUTOLD|" + cls.Contatori.Item("C2").cnOld + "\n" +
         				"INC|" + cls.Incasso() + "\n" +
         				"REFILL|" + cls.RefillSocieta + "\n" +
         				"BONUS|" + cls.Bonus + "\n" + 
         				"PREU|" + cls.Tasse + "\n" +
                        "AAMS|" + cls.AAMS + "\n" +
         				"RETE|" + cls.rete + "\n" +
         				"TPRETE|" + cls.TipoReteText() + "\n" +
         				"PERCENT|" + cls.PercDivisione + "\n" +
         				"PARLOCALE|" + cls.ParteLocale() + "\n" +
         				"PARSOCIETA|" + cls.ParteSocieta() + "\n" +
         				"ESA|" + cls.QuotaEsattore() + "\n";
         	}	
           	// Closes this location's machine list. The next location starts with its own "L|"
           	// line.
           	Res +=  "|AWP|\n";
    	}

		// The whole dump is returned as one string, built by repeated concatenation.
		return Res;
	}

	/**
	 * Returns true only when the whole document was written and the stream closed. An IOException
	 * at any step gives false, while other exceptions raised by the data objects reach the caller.
	 */
	public boolean WritexmlDebug() {
        File Dir;
        FileOutputStream fos;
 
        XmlSerializer serializer;
 
        // Resolves to <main folder>/Data/debug.xml. The Data subfolder is not created here.
        Dir = SdkTarget30.getFile(SdkTarget30.DEBUG_FILE);

        try {
        	// createNewFile does nothing when the file already exists, and it throws IOException
        	// when the parent folder is missing, which ends in false.
        	Dir.createNewFile();
            // Opening the stream truncates any earlier dump, so each successful call replaces the
            // file.
            fos = new FileOutputStream(Dir);
 
            serializer = Xml.newSerializer();
 
            serializer.setOutput(fos, "UTF-8");
            // Writes the XML declaration with UTF-8 encoding and standalone="yes".
            serializer.startDocument(null, Boolean.valueOf(true));
            // Indentation is switched on after the declaration, so it shapes the elements that
            // follow.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
 
            // Root element. Each location becomes an L child, and each machine an A child inside
            // that location's AWP element.
            serializer.startTag(null, "LOCALI");
            
            for (int x=1;x<=Costanti.LocaliLavorati.Count();x++) {
        		// Same position-to-uid lookup as in getDebugList.
        		long uid = Long.valueOf(Costanti.LocaliLavorati.mColIndex.get("L" + x));
        		ClsLocale loc = (ClsLocale) Costanti.LocaliLavorati.Item("L" + uid);

        		serializer.startTag(null, "L");
 
            	serializer.startTag(null, "NOME");
	            serializer.text(loc.Nome);
	            serializer.endTag(null, "NOME");
	            serializer.startTag(null, "INCASSO");
	            // Combined takings: local plus company, summed before formatting.
	            serializer.text(utility.ConvertDouble(loc.IncassoLocale(0,0) + loc.IncassoSocieta(0,0)));
	            serializer.endTag(null, "INCASSO");
            
	            serializer.startTag(null, "INCSOC");
	            serializer.text(utility.ConvertDouble(loc.IncassoSocieta(0,0)));
	            serializer.endTag(null, "INCSOC");

	            serializer.startTag(null, "INCLOC");
	            serializer.text(utility.ConvertDouble(loc.IncassoLocale(0,0)));
	            serializer.endTag(null, "INCLOC");
	            
	            serializer.startTag(null, "PREU");
	            serializer.text(utility.ConvertDouble(loc.TotalePREU(0,0)));
	            serializer.endTag(null, "PREU");
	            
	            serializer.startTag(null, "RETE");
	            serializer.text(utility.ConvertDouble(loc.TotaleRete(0,0)));
	            serializer.endTag(null, "RETE");
	            
	            serializer.startTag(null, "AAMS");
	            serializer.text(utility.ConvertDouble(loc.TotaleAAMS(0,0)));
	            serializer.endTag(null, "AAMS");

	            serializer.startTag(null, "TASSE");
	            serializer.text(utility.ConvertDouble(loc.TotaleTasse(0,0)));
	            serializer.endTag(null, "TASSE");

	            serializer.startTag(null, "INCESA");
	            serializer.text(utility.ConvertDouble(loc.IncassoEsattore(0,0)));
	            serializer.endTag(null, "INCESA");
	            
	            serializer.startTag(null, "BONIFICO");
	            serializer.text(utility.ConvertDouble(loc.Sospesi.Totale("I",0,"","")));
	            serializer.endTag(null, "BONIFICO");

	            serializer.startTag(null, "SCONTI");
	            serializer.text(utility.ConvertDouble(loc.Sconti.Totale("",0,0)));
	            serializer.endTag(null, "SCONTI");
	            
	            serializer.startTag(null, "BONUS");
	            serializer.text(utility.ConvertDouble(loc.TotaleBonus(0,0)));
	            serializer.endTag(null, "BONUS");

	            serializer.startTag(null, "TOTENTRATE");
	            serializer.text(utility.ConvertDouble(loc.TotaleEntrate(0, 0)));
	            serializer.endTag(null, "TOTENTRATE");

	            serializer.startTag(null, "TOTUSCITE");
	            serializer.text(utility.ConvertDouble(loc.TotaleUscite(0, 0)));
	            serializer.endTag(null, "TOTUSCITE");
	            
	            serializer.startTag(null, "ACCONTO");
	            serializer.text(utility.ConvertDouble(loc.SaldoAcconti(0,0)));
	            serializer.endTag(null, "ACCONTO");
	            
	            serializer.startTag(null, "SOSPESO");
	            // Here SOSPESO and RIENTRO are totals from Sospesi.Totale with codes "N" and "R",
	            // formatted by ConvertDouble like every numeric value in this file.
	            serializer.text(utility.ConvertDouble(loc.Sospesi.Totale("N",0,"","")));
	            serializer.endTag(null, "SOSPESO");
	            
	            serializer.startTag(null, "RIENTRO");
	            serializer.text(utility.ConvertDouble(loc.Sospesi.Totale("R",0,"","")));
	            serializer.endTag(null, "RIENTRO");

	            serializer.startTag(null, "REFILL");
	            serializer.text(utility.ConvertDouble(loc.TotaleRefillSocieta(0, 0)));
	            serializer.endTag(null, "REFILL");

	            serializer.startTag(null, "REFILL");
                serializer.text(utility.ConvertDouble(loc.TotaleRefillSocieta(0, 0)));
                serializer.endTag(null, "REFILL");

                serializer.startTag(null, "ASSEGNI");
                serializer.text(utility.ConvertDouble(loc.ImportoAssegni));
                serializer.endTag(null, "ASSEGNI");

                serializer.startTag(null, "ACCNUOVO");
                serializer.text(utility.ConvertDouble(loc.Acconti.Totale("N",0)));
                serializer.endTag(null, "ACCNUOVO");

                serializer.startTag(null, "ACCPREC");
                serializer.text(utility.ConvertDouble(loc.Acconti.Totale("P",0)));
                serializer.endTag(null, "ACCPREC");

                serializer.startTag(null, "ACCUTIL");
                serializer.text(utility.ConvertDouble(loc.Acconti.Totale("U",0)));
                serializer.endTag(null, "ACCUTIL");

	            // Opened even when the location has no machines, which gives an empty AWP element.
	            serializer.startTag(null, "AWP");
	            for (int i=1;i<=loc.Apparecchi.Count();i++) {
	             	ClsApparecchio cls = (ClsApparecchio) loc.Apparecchi.Item("A"+i);
	             	serializer.startTag(null, "A");
	             	serializer.startTag(null, "IDDB");
	             	serializer.text(cls.Identificativo);
	             	serializer.endTag(null, "IDDB");
	             	
	             	// C1NEW, C1OLD, C2NEW and C2OLD carry the counter readings that the text dump
	             	// labels CNIN and CNOUT.
	             	serializer.startTag(null, "C1NEW");
	             	serializer.text(utility.ConvertDouble(cls.Contatori.Item("C1").cnNew));
	             	serializer.endTag(null, "C1NEW");
	             	
	             	serializer.startTag(null, "C1OLD");
	             	serializer.text(utility.ConvertDouble(cls.Contatori.Item("C1").cnOld));
	             	serializer.endTag(null, "C1OLD");

	             	serializer.startTag(null, "C2NEW");
	             	serializer.text(utility.ConvertDouble(cls.Contatori.Item("C2").cnNew));
	             	serializer.endTag(null, "C2NEW");

	             	serializer.startTag(null, "C2OLD");
	             	serializer.text(utility.ConvertDouble(cls.Contatori.Item("C2").cnOld));
	             	serializer.endTag(null, "C2OLD");
	             	
	             	serializer.startTag(null, "INCASSO");
	             	serializer.text(utility.ConvertDouble(cls.Incasso()));
	             	serializer.endTag(null, "INCASSO");
	             	
	             	serializer.startTag(null, "REFILL");
	             	serializer.text(utility.ConvertDouble(cls.RefillSocieta));
	             	serializer.endTag(null, "REFILL");
	             	
	             	serializer.startTag(null, "BONUS");
	             	serializer.text(utility.ConvertDouble(cls.Bonus));
	             	serializer.endTag(null, "BONUS");

	             	serializer.startTag(null, "PREU");
	             	serializer.text(utility.ConvertDouble(cls.Tasse));
	             	serializer.endTag(null, "PREU");

	             	serializer.startTag(null, "AAMS");
	             	serializer.text(utility.ConvertDouble(cls.AAMS));
	             	serializer.endTag(null, "AAMS");

	             	serializer.startTag(null, "RETE");
	             	serializer.text(utility.ConvertDouble(cls.rete));
	             	serializer.endTag(null, "RETE");

	             	serializer.startTag(null, "TPRETE");
	             	// The network type text is written as returned, without number formatting.
	             	serializer.text(cls.TipoReteText());
	             	serializer.endTag(null, "TPRETE");

	             	serializer.startTag(null, "PTLOCALE");
	             	serializer.text(utility.ConvertDouble(cls.ParteLocale()));
	             	serializer.endTag(null, "PTLOCALE");

	             	serializer.startTag(null, "PTSOCIETA");
	             	serializer.text(utility.ConvertDouble(cls.ParteSocieta()));
	             	serializer.endTag(null, "PTSOCIETA");
	             	
	             	serializer.startTag(null, "PTESATTORE");
	             	serializer.text(utility.ConvertDouble(cls.QuotaEsattore()));
	             	serializer.endTag(null, "PTESATTORE");

	             	serializer.endTag(null, "A");
	             	
	             	
	            }
	            serializer.endTag(null, "AWP");
	            // Close order mirrors open order (A inside AWP inside L inside LOCALI), so each
	            // end tag matches the innermost open element.
	            serializer.endTag(null, "L");
        	}
            serializer.endTag(null, "LOCALI");
            // endDocument closes any tags still open and flushes output; flush runs again before
            // the stream closes.
            serializer.endDocument();
            serializer.flush();
            // Closing releases the file handle; the flush above makes sure buffered serializer
            // output reaches fos first.
            fos.close();
            } catch (IOException e) {
                    // A file already created or partly written stays on disk; only the result
                    // tells the caller that the dump failed.
                    return false;
            }
            return true;
	}

}
