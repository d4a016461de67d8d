/*
 * Carries one device in a movement: its ids, category and codes, commercial percentages and types,
 * and its meter and spare-part collections. The constructor creates both collections, so they
 * start non-null. codiceApparecchio chooses which code to show, and Icon turns the Categoria text
 * into a drawable through the numbering in ToCategoria.
 */
package meldanex.com.age_gamenet_cash.data.apparecchi;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.utility;

public class ClsMoveApparecchio
{
          public long idDb;
          public long IdConcessionario;
          public long IdSocieta;
          public long IdAssociato;
          /**
           * These strings start as "" in the constructor, so codiceApparecchio can call equals on
           * a new instance.
           */
          public String Categoria, Identificativo, Codice, Nome, NullaOsta;

          public ndEnumCls.nolCommaEnum Comma;
          public ColContatori Contatori;
          public ColRicambi Ricambi;

          public double PercDivisione;
          public double AAMS;
          public double PercTasseAAMS;
          public double PercTassePreu;
          public ndEnumCls.nolPercentualeSulNettoEnum PercLocaleSuNetto;
          public int TipoIncasso;
          public double PercRete;
          public double ReteImportoFisso;
          public ndEnumCls.nolTipoEnum Tipo;
          public ndEnumCls.nolTipoReteEnum ReteTipo;

          public ClsMoveApparecchio()
          {
                  Nome = "";
                  Codice = "";
                  Identificativo = "";
                  NullaOsta = "";
                  Contatori = new ColContatori();
                  Ricambi = new ColRicambi();
                  Categoria = "";
          }

         public String codiceApparecchio()
         {
             // Identificativo is used only when it is non-empty and the NOIDE setting is off,
             // meaning MAIN_GetSetting returns 0; otherwise Codice is shown.
             return (!Identificativo.equals("") && (utility.MAIN_GetSetting("NOIDE") == 0)? Identificativo: Codice);
         }


          public int ToCategoria(String cat)
          {
                // Matching is case-insensitive, so "vlt" gives 1; null, empty or unrecognised text
                // gives 0.
                if ((cat == null) || (cat.equals(""))) return 0;
                else if (cat.equalsIgnoreCase("VLT")) return 1;
                else if (cat.equalsIgnoreCase("C7A")) return 2;
                else if (cat.equalsIgnoreCase("C7B")) return 3;
                else if (cat.equalsIgnoreCase("C7C")) return 4;
                else if (cat.equalsIgnoreCase("MOB")) return 5;
                else if (cat.equalsIgnoreCase("SCH")) return 6;
                else if (cat.equalsIgnoreCase("DIS")) return 7;
                else if (cat.equalsIgnoreCase("CHA")) return 8;
                else if (cat.equalsIgnoreCase("ACC")) return 9;
                else if (cat.equalsIgnoreCase("NSL")) return 10;
                else return 0;
          }

          public int Icon()
          {
                  int idIco = 0;
                        // Each case ends with a break inside its braces. Without it, default,
                        // which is listed first, would fall into case 1 and end on the VLT icon.
                        switch (ToCategoria(Categoria))
                        {
                                // Reached for 0, for 9 ("ACC") and for any other unlisted number,
                                // all of which get the accessories icon, the same as case 5.
                                default:
                                {
                                    idIco  = R.drawable.icn_accessori; break;
                                }
                                case 1:
                                {
                                    idIco  = R.drawable.icn_vlt; break;
                                }
                                case 6:
                                {
                                    idIco  = R.drawable.icn_scheda; break;
                                }

                                // The three C7 categories share the games icon.
                                case 2:
                                case 3:
                                case 4:
                                {
                                    idIco  = R.drawable.icn_giochi; break;
                                }
                                case 5: {
                                    idIco  = R.drawable.icn_accessori; break;
                                }
                                case 7:
                                {
                                    idIco  = R.drawable.icn_distributori; break;
                                }
                                case 8:
                                {
                                    idIco  = R.drawable.icn_change; break;
                                }
                                case 10:
                                {
                                    idIco  = R.drawable.cash_icon_awp; break;
                                }
                        }
                        return idIco;
          }
}
