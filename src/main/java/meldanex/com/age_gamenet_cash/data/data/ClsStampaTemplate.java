/*
 * Holds a template definition as plain data: title, label, object type, machine categories, and
 * for both the concessionario and the società a filter mode with a default id, plus a keyed
 * collection of sections. Each SezioneItem keeps its Elemento entries in a HashMap by Key, and
 * SezioniCol keeps sections the same way. Entries are found by key and iteration order is not
 * defined. SezioneItem, Elemento and SezioniCol are inner classes, so creating one needs an
 * enclosing ClsStampaTemplate instance.
 */
package meldanex.com.age_gamenet_cash.data.data;

import java.util.HashMap;

public class ClsStampaTemplate {

    public String Title = "";
    public String Etichetta = "";
    public ElementoTipoEnum TipoOggetto;
    public String CategorieApparecchi = "";
    public FilterDataEnum ConcessionarioMade;
    public long ConcessionarioDefa;
    public FilterDataEnum SocietaMode;
    public long SocietaDefa;
    public String SelectedKey = "";
    /**
     * Starts null and has to be assigned a SezioniCol before use.
     */
    public SezioniCol Sezioni;

    public enum ElementoTipoEnum {
        ET_Etichetta(1),
        ET_VariabileSistema(2),
        ET_VariabileOggetto(3);
        private int value;
        private ElementoTipoEnum(int value) {
            this.value = value;

        }
    }

    /**
     * The number passed to each constant is stored privately and differs from ordinal(), which
     * follows declaration order: ETO_LocaleChange has ordinal 10 but value 20.
     */
    public enum ElementoTipoOggettoEnum {
        ETO_Nessuno(0),
        ETO_LocaleJob(1),
        ETO_LocaleAcconti(2),
        ETO_LocaleSospesi(3),
        ETO_LocaleSconti(4),
        ETO_LocaleCodiciAut (5),
        ETO_LocaleRicambi (5),
        ETO_LocaleApparecchio (6),
        ETO_LocaleApparecchiIncassati (7),
        ETO_LocaleApparecchiLetti (8),
        ETO_LocaleChange (20),
        ETO_LocaleChangeIncassati (21),
        ETO_LocaleApparecchiContatori (25),
        ETO_LocaleApparecchiContatoriHopper (26),
        ETO_LocaleApparecchiAcconti (27),
        ETO_LocaleApparecchiSconti (28),
        ETO_LocaleApparecchiRicambi (29),
        ETO_Guasto (40),
        ETO_Attivita (41),
        ETO_ToDo (42),
        ETO_Spostamento (43),
        ETO_Versamento (44),
        ETO_Spese (45),
        ETO_Messaggio (46),
        ETO_LocaleList (47),
        ETO_ApparecchiGenerale (48),
        ETO_LocaliJobLista (120),
        ETO_GuastiLista (121),
        ETO_AttivitaLista (122),
        ETO_ToDoLista (123),
        ETO_SpostamentiLsita (124),
        ETO_VersamentiLista (125),
        ETO_SpeseLista (126),
        ETO_FondiCassaLista (127),
        ETO_MessaggiLista (130),
        ETO_Societa( 131),
        ETO_Concessionari( 132);
        private int value;
        private ElementoTipoOggettoEnum(int value) {
            this.value = value;

        }
    }

    public enum ProprietaOggettoEnum {
        PO_var_Data (1),
        PO_var_Versione (2),
        PO_var_Seriale (3),
        PO_var_Licenza (4),
        PO_var_Esattore (5),
        PO_var_Mezzo (6);
        private int value;
        private ProprietaOggettoEnum(int value) {
            this.value = value;

        }
    }

    /**
     * Filter modes held by ConcessionarioMade and SocietaMode.
     */
    public enum FilterDataEnum {
        FD_Tutti (0),
        FD_Seleziona (1),
        FD_Raggruppa (2),
        FD_Default (3);
        private int value;
        private FilterDataEnum(int value) {
            this.value = value;

        }
    }


    public class SezioneItem {
        public String Key;
        public String Descrizione;
        public ElementoTipoOggettoEnum TipoOggetto;
        public HashMap<String, Elemento> mCol = new HashMap<>();

        public SezioneItem(){
            this.Key = "";
            this.Descrizione = "";
        }
        /**
         * Puts the element under its Key, so an element whose key is already present replaces the
         * earlier one; the same item is returned.
         */
        public Elemento Add( Elemento Item){
            this.mCol.put(Item.Key, Item);
                return Item;
        }
    }

    public class Elemento {
        public String Key;
        public ElementoTipoEnum Tipo;
        public ProprietaOggettoEnum Proprieta;
        public String Etichetta;
        public String Valore;
        public ElementoTipoOggettoEnum TipoOggetto;
        public Elemento(){
            this.Key = "";
            this.Etichetta = "";
            this.Valore = "";
        }
    }




    public class SezioniCol {

        HashMap<String, SezioneItem> mCol = new HashMap<>();

        /**
         * Sections are keyed the same way; since Key defaults to "", sections added without a key
         * set overwrite one another.
         */
        public SezioneItem Add(SezioneItem Item) {
            this.mCol.put(Item.Key, Item);
            return Item;
        }

        public void Remove(String Key) {
            this.mCol.remove(Key);
        }

        /**
         * Returns null for an unknown key, as HashMap.get does.
         */
        public SezioneItem Item(String Key) {
           return this.mCol.get(Key);
        }

        /**
         * Counts distinct keys, not Add calls.
         */
        public int Count() {
            return this.mCol.size();
        }

        public void LoadFile(String Buffer) {

        }

        public String Print() {
            String result = "";


            return  result;
        }

        public void SaveFile(String Buffer) {

        }

    }
}
