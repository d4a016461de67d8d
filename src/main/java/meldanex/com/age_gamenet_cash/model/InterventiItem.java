/*
 * A list row for an intervention, holding an icon, date, id, text and an intervention label;
 * getIntervento normalises the label on read.
 */
package meldanex.com.age_gamenet_cash.model;

public class InterventiItem {
    private int Icona;
    private String Data;
    private String Id;
    private String Testo;
    private String intervento;


    public InterventiItem(int icona, String data, String id, String testo, String intervento) {
        Icona = icona;
        Data = data;
        Id = id;
        Testo = testo;
        this.intervento = intervento;

    }

    /**
     * Turns a null label into "" and prefixes a non-empty label with "--" when it has none. Both
     * results are stored back in the field, so repeated calls do not add the prefix twice. For
     * example, "Pulizia" becomes "--Pulizia". Because contains checks the whole string, "a--b" is
     * returned unchanged.
     */
    public String getIntervento() {
        if(intervento==null){
            intervento="";
        }
        if(!intervento.isEmpty()) {
            if (!intervento.contains("--")) {
                intervento = "--" + intervento;
            }
        }

        return intervento;
    }

    public void setIntervento(String intervento) {
        this.intervento = intervento;
    }

    public int getIcona() {
        return Icona;
    }

    public void setIcona(int icona) {
        Icona = icona;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getTesto() {
        return Testo;
    }

    public void setTesto(String testo) {
        Testo = testo;
    }
}
