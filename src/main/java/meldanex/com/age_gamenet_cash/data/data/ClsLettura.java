/*
 * Holds one counter reading as a "~"-separated StringaLetta. createStirng builds a manual reading
 * from two counters, and valorizzaElementi parses a stored string into Data, Identificativo and
 * the in and out totals. clonaValori then copies those totals into an apparatus's C1 and C2
 * counters. It depends on valorizzaElementi having run first, because the totals otherwise stay 0,
 * and it never copies manual readings.
 */
package meldanex.com.age_gamenet_cash.data.data;

import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsContatore;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

public class ClsLettura
{
    public double CNTOTIN;
    public double CNTOTOUT;

    public String Identificativo;
    public String Data;
    public String Tipo;

    public String DataLettura;     // data in cui e' stata fatta
    public String StringaLetta;

    public ClsLettura()
    {
        StringaLetta = "";
        Identificativo = "";
        Data = "";
        Tipo = "";
        DataLettura = "";
    }

    public void createStirng(String idDb, ClsContatore clsContatore, ClsContatore clsContatore2, String NomeUtente)
    {
        Calendar calendar = Calendar.getInstance();
        int giorno = calendar.get(Calendar.DAY_OF_MONTH);
        int idMese = calendar.get(Calendar.MONTH) + 1;
        String anno = String.valueOf(calendar.get(Calendar.YEAR)).substring(3);
        // The "0" pattern prints each counter as cnNew divided by Prezzo, rounded half-even to a
        // whole number: cnNew 250 with Prezzo 50 gives "5". Day and month are zero-padded to two
        // digits.
        NumberFormat nf = new DecimalFormat("0");
        // campi separati da "~": ...~data~identificativo~0~ingresso~uscita~...~NULL~utente
        StringaLetta = "000~0000~0~"+(giorno<10?"0":"")+giorno+"."+(idMese<10?"0":"")+idMese+"."+anno+".~"+idDb+"~0~"+nf.format((double)clsContatore.cnNew/clsContatore.Prezzo)+"~"+nf.format((double)clsContatore2.cnNew/clsContatore2.Prezzo)+"~"+"~0000~0~0~0~NULL~"+NomeUtente;

        Identificativo = idDb;
        // Tipo "Manuale" makes clonaValori leave the apparatus counters untouched for this
        // reading.
        Tipo = "Manuale";
        DataLettura = utility.GetCurrentDate();
    }

    /**
     * Returns field 4 of the split string, which is idDb for a string built by createStirng. A
     * string containing "~" but with fewer than five fields throws ArrayIndexOutOfBoundsException.
     */
    public String getIdentificativo()
    {
        if (StringaLetta ==null || StringaLetta.isEmpty())
        {
            return  "";
        }

        if (StringaLetta.contains("~") == false)
        {
            return  "";
        }

        return  StringaLetta.split("~")[4];
    }

    /**
     * Reads fields 2 and 3 as date and identifier, and fields 5 and 6 as totals in hundredths, so
     * "12345" becomes 123.45. A null StringaLetta throws NullPointerException, and fewer than
     * seven fields throws ArrayIndexOutOfBoundsException.
     */
    public void valorizzaElementi()
    {
        if (StringaLetta.equals(""))
        {
            return;
        }

        if (StringaLetta.contains("~") == false)
        {
            return;
        }

        String tl[] = StringaLetta.split("~");

        Data = getString(tl[2]);
        Identificativo = getString(tl[3]);
        CNTOTIN = getDouble(tl[5]) / 100;
        CNTOTOUT = getDouble(tl[6]) / 100;
    }

    /**
     * Writes CNTOTIN to counter C1 and CNTOTOUT to counter C2 as their new values; a null or
     * "Manuale" Tipo returns with nothing changed.
     */
    public void clonaValori(ClsApparecchio ap)
    {
        if (Tipo == null || Tipo.equals("Manuale")) return;

        ap.Contatori.cCol.get("C1").cnNew = CNTOTIN;
        ap.Contatori.cCol.get("C2").cnNew = CNTOTOUT;
    }

    /**
     * A null input gives 0, and a NumberFormatException from utility.getDouble is also turned into
     * 0.
     */
    private double getDouble(String Off1)
    {
        double DoubleValue = 0;

        if (null != Off1)
        {
            try
            {
                Off1.replaceAll("\\s","");  // Match any whitespace chars
                DoubleValue = utility.getDouble(Off1);

            }

            catch (NumberFormatException nfe) { return 0;}
        }
        return DoubleValue;

    }

    private String getDate(String strdate)
    {
        String stringtoreturn=strdate;
        if (strdate.contains("."))
        {
            strdate.replaceAll("\\.","");
        };
        stringtoreturn = strdate;

        return stringtoreturn;
    }

    /**
     * Maps null to "" so the parsed fields never hold null.
     */
    private String getString(String Off1)
    {
        if (null != Off1)
        {
            return Off1;
        }
        else return "";
    }
}
