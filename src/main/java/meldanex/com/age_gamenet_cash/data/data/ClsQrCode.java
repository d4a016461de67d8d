/*
 * Parses one comma-separated QR payload into public fields, choosing the layout from the first
 * field: "QRPER", "QRCONT" or "QR1". ReadFromString first sets a layout code, then a switch copies
 * fields by fixed position. Numeric fields go through utility.getDouble, dotted dates are
 * rewritten with slashes and dotted times with colons. Fields the chosen layout does not name keep
 * whatever value they had, so reusing one instance across several payloads can mix values from
 * them.
 */
package meldanex.com.age_gamenet_cash.data.data;

import meldanex.com.age_gamenet_cash.core.filemanager.utility;
import meldanex.com.age_gamenet_cash.data.apparecchi.ClsApparecchio;

public class ClsQrCode {

    public String Tipo = "";
    public String CodeID = "";
    public String Data = "";
    public String DataIncasso = "";
    public String OraIncasso = "";
    public String Data2 = "";
    public String Identificativo = "";

    public String Info = "";
    public String Ora = "";
    public String Ora2 = "";
    public String DataInizio = "";
    public String OraInizio = "";
    public String IDSK = "";
    public int SENT = 0;

    public double COININ;
    public double COINOUT;
    public double CNTTOTIN;
    public double CNTTOTOUT;
    public double CNTCL;
    public double CNTIN;
    public double CNTOT;
    public double CNTNT;
    public double CNTNP;
    public double Cassa;
    public double Refill;
    public double Hopper1;
    public double Hopper2;
    public double Hopper1Reale;
    public double Hopper2Reale;
    public double CNTTOTINPeriodo;
    public double OTULTCI;
    public double OTPENCI;
    public double DPULTCI;
    public double DPPENCI;
    public double PARZIN;
    public double PARZOUT;
    public double PREU;
    public double Rete;
    public double PERCNOL;
    public double LIVHOP0;
    public double LIVHOP1;
    public double ULTIMOREFILL;
    public double ULTIMAVINCITA;
    public double CNTTOTINANNOPREC;
    public double CNTTOTOTANNOPREC;



    /**
     * The payload needs at least as many fields as its layout reads: 16 for QRPER, 20 for QRCONT
     * and 28 for QR1. With fewer fields an ArrayIndexOutOfBoundsException is thrown at the first
     * missing index, and fields already assigned by then stay changed. A first field matching none
     * of the three tags leaves TipoQR at 0, so the switch assigns nothing.
     */
    public void ReadFromString(String StringData){
        String StringToAnalyze;
        String[] ArrayData;
        int TipoQR=0;

        StringToAnalyze = StringData;
        // "\\," is a regex for a plain comma; String.split drops trailing empty strings, so a
        // payload ending in empty fields yields fewer elements, which counts against the minimums
        // above.
        ArrayData = StringToAnalyze.split("\\,");

        if (ArrayData[0].equals("QRPER")){
            if (ArrayData[1].contains("\\.")) ArrayData[1].replace("\\.","\\/");
            TipoQR = 1;
        };

        if (ArrayData[0].equals("QRCONT")){
            if (ArrayData[1].contains("\\.")) ArrayData[1].replace("\\.","\\/");
            TipoQR = 2;
        };

        if (ArrayData[0].equals("QR1")){

            if (ArrayData[24].contains("\\T")){
                String[] ArrayData1 = ArrayData[24].split("T");
                if (ArrayData1[0].contains("\\-")) ArrayData1[0].replace("\\-","\\/");
            }

            TipoQR = 3;
        };


        // TipoQR is 1 for QRPER, 2 for QRCONT and 3 for QR1.
        switch (TipoQR) {
            case 1:


                // Date and time fields are written only when they contain a dot: "14.30" becomes
                // Ora "14:30", while a value without a dot leaves Ora unchanged instead of copying
                // it raw.
                if (ArrayData[1].contains(".")) {
                    Data = ArrayData[1].replace(".", "/");
                } ;
                CodeID = ArrayData[2];
                if (ArrayData[3].contains(".")) {
                    Ora = ArrayData[3].replace(".", ":");
                } ;
                if (ArrayData[4].contains(".")) {
                    DataInizio = ArrayData[4].replace(".", ":");
                } ;
                // OraInizio is copied as it is, with no separator conversion.
                OraInizio = ArrayData[5];
                COININ = utility.getDouble(ArrayData[6]);
                COINOUT = utility.getDouble(ArrayData[7]);
                Hopper1 = utility.getDouble(ArrayData[8]);
                Hopper2 = utility.getDouble(ArrayData[9]);
                Hopper1Reale = utility.getDouble(ArrayData[10]);
                Hopper2Reale = utility.getDouble(ArrayData[11]);
                Cassa = utility.getDouble(ArrayData[12]);
                Refill = utility.getDouble(ArrayData[13]);
                CNTTOTIN = utility.getDouble(ArrayData[14]);
                CNTTOTOUT = utility.getDouble(ArrayData[15]);

                break;

            case 2:

                // QRCONT applies the same dot rule to its date and time fields at indexes 1, 9, 17
                // and 18; the rest are copied or converted to numbers directly.
                if (ArrayData[1].contains(".")) Data = ArrayData[1].replace(".","/");
                CodeID = ArrayData[2];
                CNTTOTIN = utility.getDouble(ArrayData[3]);
                CNTTOTOUT = utility.getDouble(ArrayData[4]);
                CNTCL = utility.getDouble(ArrayData[5]);
                CNTIN = utility.getDouble(ArrayData[6]);
                CNTOT = utility.getDouble(ArrayData[7]);
                CNTNT = utility.getDouble(ArrayData[8]);
                if (ArrayData[9].contains(".")) Ora = ArrayData[9].replace(".",":");
                IDSK = ArrayData[10];
                Cassa = utility.getDouble(ArrayData[11]);
                Refill = utility.getDouble(ArrayData[12]);
                Hopper1 = utility.getDouble(ArrayData[13]);
                Hopper2 = utility.getDouble(ArrayData[14]);
                Hopper1Reale = utility.getDouble(ArrayData[15]);
                Hopper2Reale = utility.getDouble(ArrayData[16]);
                if (ArrayData[17].contains(".")) DataIncasso = ArrayData[17].replace(".","/");
                if (ArrayData[18].contains(".")) OraIncasso = ArrayData[18].replace(".",":");
                CNTTOTINPeriodo = utility.getDouble(ArrayData[19]);

                break;

            case 3:

                // QR1,{ID Scheda},{ID Apparecchio},{CNTTOTIN},{CNTTOTOUT},{CNTCL},{CNTIN},{CNTOT},{CNNP},{OGGETTOCASSA},{REFILL},{OTULTCI},{OTPENCI},{DPULTCI},{DPPENCI},{PARZIN},{PARZOUT},{PREU},{RETE},{PERCNOL},{LIVHOP0},{LIVHOP1},{ULTIMOREFILL},{ULTIMAVINCITA},{DATAORA },{CNTTOTINANNOPREC},{CNTTOTOUTANNOPREC},{DATAORAANOJOLLY}

                IDSK = ArrayData[1];
                // QR1 fills a different counter set from QRCONT: index 8 goes to CNTNP rather than
                // CNTNT, and the QRCONT hopper and cash-collection date fields are not touched.
                CodeID = ArrayData[2];
                CNTTOTIN = utility.getDouble(ArrayData[3]);
                CNTTOTOUT = utility.getDouble(ArrayData[4]);
                CNTCL = utility.getDouble(ArrayData[5]);
                CNTIN = utility.getDouble(ArrayData[6]);
                CNTOT = utility.getDouble(ArrayData[7]);
                CNTNP = utility.getDouble(ArrayData[8]);
                Cassa = utility.getDouble(ArrayData[9]);
                Refill = utility.getDouble(ArrayData[10]);
                OTULTCI = utility.getDouble(ArrayData[11]);
                OTPENCI = utility.getDouble(ArrayData[12]);
                DPULTCI = utility.getDouble(ArrayData[13]);
                DPPENCI = utility.getDouble(ArrayData[14]);
                PARZIN = utility.getDouble(ArrayData[15]);
                PARZOUT = utility.getDouble(ArrayData[16]);
                PREU = utility.getDouble(ArrayData[17]);
                Rete = utility.getDouble(ArrayData[18]);
                PERCNOL = utility.getDouble(ArrayData[19]);
                LIVHOP0 = utility.getDouble(ArrayData[20]);
                LIVHOP1 = utility.getDouble(ArrayData[21]);
                ULTIMOREFILL = utility.getDouble(ArrayData[22]);
                ULTIMAVINCITA = utility.getDouble(ArrayData[23]);

                // Field 24 holds a date and time joined by "T": a value shaped "yyyy-MM-ddThh.mm"
                // gives Data "yyyy/MM/dd" and Ora "hh:mm". A value without "T" leaves a single
                // element, so reading index 1 throws.
                String[] ArrayData2 = ArrayData[24].split("T");
                if (ArrayData2[0].contains("-")) {
                    Data = ArrayData2[0].replace("-", "/");
                } ;
                if (ArrayData2[1].contains(".")) {
                    Ora = ArrayData2[1].replace(".", ":");
                } ;

                CNTTOTINANNOPREC = utility.getDouble(ArrayData[25]);
                CNTTOTOTANNOPREC = utility.getDouble(ArrayData[26]);

                // Field 27 is split the same way, but its parts are converted without the contains
                // checks and always written to Data2 and Ora2.
                String[] ArrayData3 = ArrayData[27].split("T");
                Data2 = ArrayData3[0].replace(".", "/");
                Ora2 = ArrayData3[1].replace(".", ":");

                break;
        };

    }


    public void valorizzaApparecchio(ClsApparecchio Apparecchio){

    }
}
