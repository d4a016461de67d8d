/*
 * Models one meter with an old reading, a new reading and a unit price, and derives its partial
 * count and money value from them. The first letters of Tipo classify the meter (C, RT, HS, HL, H,
 * K) and choose the display name. Key picks the specific label and, for change meters, the sign. A
 * new reading of 0 counts as not yet read in Parziale and Valore.
 */
package meldanex.com.age_gamenet_cash.data.apparecchi;

public class ClsContatore
{
      public String Key,Tipo;
      public double cnOld, cnNew, Prezzo;

      public ClsContatore()
      {
            Key = "";
            Tipo = "";
            cnOld = 0;
            cnNew = 0;
            // Because Prezzo defaults to 1, Valore equals Parziale until a price is set.
            Prezzo = 1;
      }


      public double Parziale()
      {
         // cnOld 100 with cnNew 130 gives 30, but cnNew 0 gives 0 rather than -100.
         if (cnNew != 0)
             return cnNew - cnOld;
         else
             return 0;
      }

      public Double Valore(){
            double v = 0;
          if (cnNew != 0)
            v = (cnNew - cnOld) * Prezzo;
         return v;
      }

      /**
       * Unlike Valore, cnNew 0 is not special here: cnOld 100, cnNew 0 and Prezzo 0.5 give -50.
       */
      public Double ValoreLivello()
      {
         return  (cnNew - cnOld) * Prezzo;
      }

      public boolean Coerente()
      {
          // A drop is accepted only when there was no old reading: going from 100 to 90 fails,
          // while going from 0 to 90 passes.
          return ( (cnNew >= cnOld) || (cnOld == 0) );
      }

      public boolean forChange()
      {
          // Tipo must be non-empty, because substring(0,1) on "" throws
          // StringIndexOutOfBoundsException; the same holds for forHopper, forAWP and TipoText.
          return (Tipo.substring(0,1).equals("K"));
      }

      
      public boolean forHopper()
      {
      	return (Tipo.substring(0,1).equals("H"));
      }

    public boolean forAWP()
    {
        return (Tipo.substring(0,1).equals("C"));
    }

      public String getChangeName()
      {
        if (Key.equals("K1"))
        {
            return "Banconote IN";
        }
        else if (Key.equals("K2"))
        {
            return "Banconote OUT";
        }
        else if (Key.equals("K3"))
        {
            return "Monete IN";
        }
        else if (Key.equals("K4"))
        {
            return "Monete OUT";
        }
        else
        {
            return "Contatore " + Key;
        }
      }

    public String getHopperName()
    {
        // Prezzo is a double, so a price of 1 prints as "Contatore 1.0 Euro".
        return "Contatore "+ Prezzo + " Euro";
    }

    public int getSegnoChange()
    {
        // The OUT meters K2 and K4 count negatively; K1, K3 and any other key count positively.
        if (Key.equals("K1"))
            return 1;
        else if (Key.equals("K2"))
            return -1;
        else if (Key.equals("K3"))
            return 1;
        else if (Key.equals("K4"))
            return -1;
        else return 1;
    }

    public String getAWPName()
    {
        if (Key.equals("C1"))
        {
            return "IN";
        }
        else if (Key.equals("C2"))
        {
            return "OUT";
        }
        else if (Key.equals("C3"))
        {
            return "IN Meccaanico";
        }
        else if (Key.equals("C4"))
        {
            return "OUT Meccanico";
        }
        else
        {
            return "Contatore " + Key;
        }
     }

    public String getReteName()
    {
        if (Key.equals("RT1"))
        {
            return "IN Rete";
        }
        else if (Key.equals("RT2"))
        {
            return "OUT Rete";
        }
        else
        {
            return "Contatore " + Key;
        }
    }

	   public String TipoText()
      {
            // Order matters: the two-letter "HS"/"HL" checks must precede the generic "H". A
            // one-character Tipo falls through the two-letter checks.
            if (Tipo.substring(0,1).equals("C")) return getAWPName();
            else if (Tipo.startsWith("RT")) return getReteName();
            else if (Tipo.startsWith("HS")) return "Hopper Soc "+ Prezzo + " Euro";
            else if (Tipo.startsWith("HL")) return "Hopper Loc "+ Prezzo + " Euro";
            else if (Tipo.substring(0,1).equals("H")) return "Hopper " + Prezzo + " Euro";
              else if (Tipo.substring(0,1).equals("K")) return getChangeName();
            else return "Contatore";
      }

      public ClsContatore cloneMe()
      {
         ClsContatore contatoreCopia = new ClsContatore();
         contatoreCopia.cnNew = cnNew;
         contatoreCopia.cnOld = cnOld;
         contatoreCopia.Key = Key;
          contatoreCopia.Prezzo = Prezzo;
          contatoreCopia.Tipo =  Tipo;
         return contatoreCopia;
      }

      public double getSpostamentoValue()
      {
          // Gives the most recent usable reading: cnNew 0 with cnOld 250 gives 250.
          return (cnNew > 0? cnNew : cnOld);
      }
}
