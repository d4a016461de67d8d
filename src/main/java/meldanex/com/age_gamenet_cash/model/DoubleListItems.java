package meldanex.com.age_gamenet_cash.model;

/**
 * Elemento per le liste a piu' righe con icona. La riga della lista puo' essere
 * riusata anche per una lista senza icona.
 */
public class DoubleListItems {
    /**
     * Icon has no initializer, so it stays 0 unless a constructor or setIcon sets it.
     */
    private int Icon;
    /** Tipo di operazione */
    private String Type = "";
    /** chiave che identifica la riga */
    private String Key = "";
    /** Titolo riga */
    private String Title = "";
    /** Per la descrizione del campo della seconda riga*/
    private String SecondLineDesc = "";
    /** Per il valore del campo della seconda riga*/
    private String SecondLineValue = "";
    /** Per la descrizione del campo della terza riga*/
    private String ThirdLineDesc = "";
    /** Per il valore del campo della terza riga*/
    private String ThirdLineValue = "";
    /** Per la descrizione del campo della quarta riga*/
    private String FourthLineDesc = "";
    /** Per il valore del campo della quarta riga*/
    private String FourthLineValue = "";
    /** operazioni permesse */
    private String Operation = "";
    private String extra = "";

    /**
     * costruttore base di 2 righe
     * @param Icon_value il simbolo da usare
     * @param Type_value il tipo di stringa del valore
     * @param Title_value il titolo dell'oggetto
     * @param SecondLineDesc_value la descrizione del valore nella seconda riga es. SUBTOTALE
     */
    public DoubleListItems(int Icon_value, String Type_value,
                           String Key_value,
                           String Title_value, String SecondLineDesc_value) {
        // This two-line form leaves all value fields as "". hasOperazioniApparecchio therefore
        // returns false, and the isOperazioneAttiva methods return false for any non-empty
        // argument.
        this.Icon = Icon_value;
        this.Type = Type_value;
        this.Key = Key_value;
        this.Title = Title_value;
        this.SecondLineDesc = SecondLineDesc_value;
    }

    /**
     * costruttore di 3 righe
     * @param Icon_value il simbolo da usare
     * @param Type_value il tipo di stringa del valore
     * @param Title_value il titolo dell'oggetto
     * @param SecondLineDesc_value la descrizione del valore nella seconda riga es. SUBTOTALE
     * @param SecondLineValue_value il valore nella seconda riga es. 334.18
     * @param ThirdLineDesc_value la descrizione del valore nella terza riga es. CONTANTI
     * @param ThirdLineValue_value il valore nella terza riga es. 3.18
     */
    public DoubleListItems(int Icon_value, String Type_value,
                           String Key_value,
                           String Title_value,
                           String SecondLineDesc_value, String SecondLineValue_value,
                           String ThirdLineDesc_value, String ThirdLineValue_value) {
        this.Icon = Icon_value;
        this.Type = Type_value;
        this.Key = Key_value;
        this.Title = Title_value;
        this.SecondLineDesc = SecondLineDesc_value;
        this.SecondLineValue = SecondLineValue_value;
        this.ThirdLineDesc = ThirdLineDesc_value;
        this.ThirdLineValue = ThirdLineValue_value;
    }

    /**
     * costruttore di 4 righe
     * @param Icon_value il simbolo da usare
     * @param Type_value il tipo di stringa del valore
     * @param Title_value il titolo dell'oggetto
     * @param SecondLineDesc_value la descrizione del valore nella seconda riga es. SUBTOTALE
     * @param SecondLineValue_value il valore nella seconda riga es. 334.18
     * @param ThirdLineDesc_value la descrizione del valore nella terza riga es. CONTANTI
     * @param ThirdLineValue_value il valore nella terza riga es. 3.18
     * @param FourthLineDesc_value la descrizione del valore nella quarta riga
     * @param FourthLineValue_value il valore nella quarta riga
     */
    public DoubleListItems(int Icon_value, String Type_value,
                           String Key_value,
                           String Title_value,
                           String SecondLineDesc_value, String SecondLineValue_value,
                           String ThirdLineDesc_value, String ThirdLineValue_value,
                           String FourthLineDesc_value, String FourthLineValue_value)
    {
        this.Icon = Icon_value;
        this.Type = Type_value;
        this.Key = Key_value;
        this.Title = Title_value;
        this.SecondLineDesc = SecondLineDesc_value;
        this.SecondLineValue = SecondLineValue_value;
        this.ThirdLineDesc = ThirdLineDesc_value;
        this.ThirdLineValue = ThirdLineValue_value;
        this.FourthLineDesc = FourthLineDesc_value;
        this.FourthLineValue = FourthLineValue_value;
    }

    public void setIcon(int icon) {
        Icon = icon;
    }

    public String getFourthLineDesc() {
        return FourthLineDesc;
    }

    public void setFourthLineDesc(String fourthLineDesc) {
        FourthLineDesc = fourthLineDesc;
    }

    public void setFourthLineValue(String fourthLineValue) {
        FourthLineValue = fourthLineValue;
    }

    /**
     * Operazioni permesse per il singolo record
     */
    public String getOperation() {
        return Operation;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * setta le operazioni permesse
     */
    public void setOperation(String operation) {
        Operation = operation;
    }

    public int getIcon() {
        return Icon;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSecondLineDesc() {
        return SecondLineDesc;
    }

    public void setSecondLineDesc(String secondLineDesc) {
        SecondLineDesc = secondLineDesc;
    }

    public String getSecondLineValue() {
        return SecondLineValue;
    }

    public void setSecondLineValue(String secondLineValue) {
        SecondLineValue = secondLineValue;
    }

    public String getThirdLineDesc() {
        return ThirdLineDesc;
    }

    public void setThirdLineDesc(String thirdLineDesc) {
        ThirdLineDesc = thirdLineDesc;
    }

    public String getThirdLineValue() {
        return ThirdLineValue;
    }

    public void setThirdLineValue(String thirdLineValue) {
        ThirdLineValue = thirdLineValue;
    }

    /**
     * Returns the same field as getFourthLineDesc.
     */
    public String GetFourthLineDesc(){
        return this.FourthLineDesc;
    }

    public String getFourthLineValue(){
        return this.FourthLineValue;
    }


    /**
     *  ritorna vero se la seconda riga contiene delle operazioni dell'apparecchio
     */
    public boolean hasOperazioniApparecchio(){
        // Throws NullPointerException if SecondLineValue was set to null through a constructor or
        // setter.
        return !SecondLineValue.isEmpty();
    }

    /**
     * ritorna se l'operazione è presente in questa riga
     * @param operazione
     * @return vero se il parametro è presente nel oggetto
     */
    public boolean isOperazioneAttivaApparecchio(String operazione) {
        // This is a substring match, not a list lookup. With SecondLineValue "XABY", "AB" counts
        // as present. An empty operazione is always present.
        return SecondLineValue.contains(operazione);
    }

    /**
     * ritorna se l'operazione è presente in questa riga
     * @param operazione
     * @return vero se il parametro è presente nel oggetto
     */
    public boolean isOperazioneAttivaLocale(String operazione) {
        // Same rule as above, but the locale operations are read from the third line's value
        // rather than the second.
        return ThirdLineValue.contains(operazione);
    }
}
