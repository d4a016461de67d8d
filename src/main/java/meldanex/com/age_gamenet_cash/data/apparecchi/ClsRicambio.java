/*
 * Stores one spare-part movement: source and destination codes, part code, date-time, movement
 * type, quantity and a SENT flag, with the strings starting empty and SENT at 0.
 */
package meldanex.com.age_gamenet_cash.data.apparecchi;

public class ClsRicambio
{
     public long IdGuasto;
        public String CodiceProvenienza ,CodiceDestinazione,CodiceRicambio,DataOra,TipoMovimento;
        public double Quantita;
        public int SENT;

        public ClsRicambio()
        {
              CodiceProvenienza = "";
              CodiceDestinazione = "";
              CodiceRicambio = "";
              DataOra = "";
              TipoMovimento = "";
              SENT = 0;
        }
}
