/*
 * A read-only list row for a movement, holding the id, date, location name and amount as strings
 * plus an icon. There are no setters, so every value is fixed at construction and the amount is
 * displayed exactly as passed in.
 */
package meldanex.com.age_gamenet_cash.model;

public class ItemWithIdMov {

    private String ID;
    private String Data;
    private String LocName;
    private String Importo;

    private int Icon;


    public ItemWithIdMov(String ID, String data, String locName, String importo, int icon) {
        this.ID = ID;
        Data = data;
        LocName = locName;
        Importo = importo;
        Icon = icon;
    }

    public String getID() {
        return ID;
    }

    public String getData() {
        return Data;
    }

    public String getLocName() {
        return LocName;
    }

    public String getImporto() {
        return Importo;
    }

    public int getIcon() {
        return Icon;
    }
}
