/*
 * Holds one device as shown in a portal list: its name, code, concessionario, a numeric status, IN
 * and OUT counters, a message and two status strings. getIcon derives the drawable from the status
 * text alone, and the numeric status plays no part in it.
 */
package meldanex.com.age_gamenet_cash.data.apparecchi;

import meldanex.com.age_gamenet_cash.R;

public class ApparecchioPortale
{
          /**
           * These constants are drawable resource ids, except RESULT_NONE, whose 0 means no
           * drawable.
           */
          public final static int RESULT_OK = R.drawable.ok;
          public final static int RESULT_KO = R.drawable.ko;
          public final static int RESULT_PENDING = R.drawable.pending;
          public final static int RESULT_NONE = 0;


            /**
             * A field that a constructor does not assign stays null: concessionario outside the
             * four-argument constructor, msg in the three- and four-argument ones, and
             * statusString and statusRq in all of them.
             */
            private String nomeApparecchio, codice, concessionario, msg, statusString, statusRq;
            private int status;
            private double contatoreIN, contatoreOUT;

            public ApparecchioPortale()
            {
                nomeApparecchio = "";
                codice = "";
                status = RESULT_NONE;
                msg = "";
                contatoreIN = 0;
                contatoreOUT = 0;
            }

            public int getIcon()
            {
                // The status text is matched case-insensitively: "ok" gives RESULT_OK, "WAIT"
                // gives RESULT_PENDING, "Errore" gives RESULT_KO, and any other text, including
                // empty, gives RESULT_NONE.
                return (getStatusString().equalsIgnoreCase("OK")? RESULT_OK : ((getStatusString().equalsIgnoreCase("Wait")? RESULT_PENDING : (getStatusString().equalsIgnoreCase("Errore")? RESULT_KO : RESULT_NONE))));
            }


            public ApparecchioPortale(String nome, String cod, String concess, int stat)
            {
                  nomeApparecchio = nome;
                  codice = cod;
                  status = stat;
                  concessionario = concess;
            }

            /**
             * Leaves concessionario and msg null and both counters at 0.
             */
            public ApparecchioPortale(String nome, String cod, int stat)
            {
                    nomeApparecchio = nome;
                    codice = cod;
                    status = stat;
            }

            /**
             * Sets every field except concessionario, which stays null.
             */
            public ApparecchioPortale(String nome, String cod, int stat, double cIN, double cOUT, String strMsg)
            {
                nomeApparecchio = nome;
                codice = cod;
                status = stat;
                msg = strMsg;
                contatoreIN = cIN;
                contatoreOUT = cOUT;
            }

            public double getContatoreOUT()
            {
                return contatoreOUT;
            }

            public double getContatoreIN()
            {
                return contatoreIN;
            }

            public String getMsg()
            {
                return msg;
            }

            public String getNomeApparecchio()
            {
                return nomeApparecchio;
            }

           public String getCodice()
           {
                 return  codice;
           }

           public int getStatus()
           {
                return status;
           }

           public String getConcessionario() {return  concessionario;}

           public void setStatus(int s)
            {
                status = s;
            }

           public void setStatusString(String s){statusString = s;}
           /**
            * A null status text is replaced with "" in the field itself, so getIcon can call
            * equalsIgnoreCase without a null check.
            */
           public String getStatusString()
           {
             if (statusString == null)
                 statusString = "";
             return statusString;
           }

            public void setContatoreIN(double d)
            {
                contatoreIN = d;
            }

            public void setContatoreOUT(double d)
            {
                contatoreOUT = d;
            }

            public void setMsg(String s)
            {
                msg = s;
            }

            public void setCodice(String s)
            {
                codice = s;
            }

            public void setConcessionario(String s){concessionario = s;}

    /**
     * statusRq is only stored and returned; no method in this class reads it.
     */
    public String getStatusRq() {
        return statusRq;
    }

    public void setStatusRq(String statusRq) {
        this.statusRq = statusRq;
    }
}
