/*
 * Represents one advance entry whose one-letter Tipo decides its validity, its label and whether
 * it is locked; GetKey builds its collection key from Tipo and the ids that are nonzero.
 */
package meldanex.com.age_gamenet_cash.data.apparecchi;

import meldanex.com.age_gamenet_cash.core.filemanager.utility;

public class ClsAcconto
{
    public long ID, IdSocieta, SocietaDefault;

        public String Key,Data,Tipo;
        public double Importo;
        public long Progressivo;

        public ClsAcconto()
        {
           Key = "";
           Data = "";
           Tipo = "";
        }


        public void CreateKey()
        {
           Key = GetKey();
        }

        public boolean accontoCorretto()
        {
           // P and D accept any nonzero amount, even a negative one. Other types need both
           // Progressivo and Importo positive, so a Progressivo of 0 fails.
           if (Tipo.equals("P") || Tipo.equals("D"))
                return Importo != 0;
           else return (Progressivo > 0 && Importo > 0);
        }

        public String TipoText()
        {
            if (Tipo.equals("P")) return "Precedente";
            else if (Tipo.equals("U")) return "Utilizzato";
            else if (Tipo.equals("N")) return "Nuovo";
            else if (Tipo.equals("D")) return utility.convertDatafromFile(Data,"dd MMMM");

            return "";
        }

        public boolean Locked() {return Tipo.equals("P") || Tipo.equals("D");}

        public String GetKey()
        {
            String str = "";
            str = Tipo;
            // Zero ids are left out: Tipo "N", IdSocieta 3 and ID 0 give "N_S:3".
            if (IdSocieta > 0) str += "_S:" + IdSocieta;
            if (ID > 0) str +="_I:"+ ID;
            return str;
        }
}
