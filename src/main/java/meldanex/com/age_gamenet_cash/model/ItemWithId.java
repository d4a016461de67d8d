/*
 * A generic list row that carries either a numeric id or a string device id, together with a
 * title, subtitle, icon, a string extra, an object extra and change and selection flags. Each
 * constructor fills a different subset of fields. Any field it skips keeps the Java default: null,
 * 0 or false. Only the selection flag can change after construction.
 */
package meldanex.com.age_gamenet_cash.model;

public class ItemWithId{

    private String IdApparecchio;
    private long id;
    private String title;
    private String subtitle;
    private String Extra;
    private int icon;
    /**
     * IsChange has no setter, so its value is fixed by the constructor; isSelected can be toggled
     * through setIsSelected.
     */
    private boolean IsChange;
    private boolean isSelected;
    private Object Extra2;
    private String Code;

    public ItemWithId(long id, String title, String subtitle, int icon) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }

    /**
     * The string-id constructors never set the numeric id, so getId returns 0 for these rows.
     */
    public ItemWithId(String idApparecchio,String title, String subtitle, int icon,String Extra,boolean IsChange,boolean isSelected) {
        this.IdApparecchio=idApparecchio;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.Extra=Extra;
        this.IsChange=IsChange;
        this.isSelected=isSelected;
    }
    public ItemWithId(String idApparecchio,String title, String subtitle, int icon,String Extra,boolean IsChange,boolean isSelected,Object Extra2) {
        this.IdApparecchio=idApparecchio;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.Extra=Extra;
        this.IsChange=IsChange;
        this.isSelected=isSelected;
        this.Extra2=Extra2;
    }

    /**
     * Only id and title are set, so subtitle stays null and icon stays 0.
     */
    public ItemWithId(long id, String title) {
        this.id = id;
        this.title = title;
    }
    /**
     * The code argument is stored in Extra, so getExtra and getIdDbApparecchio both return it.
     */
    public ItemWithId( String title,String Code) {
        this.title = title;
        this.Extra=Code;
    }
    public ItemWithId( String title,String Code,Object Ext) {
        this.title = title;
        this.Extra=Code;
        this.Extra2=Ext;
    }

    public ItemWithId(String idApparecchio,String title, String subtitle, int icon, String extra, boolean isChange) {
        this.IdApparecchio=idApparecchio;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.Extra=extra;
        this.IsChange=isChange;
    }
    public ItemWithId(String idApparecchio,String title, String subtitle, int icon, String extra, boolean isChange,Object extra2) {
        this.IdApparecchio=idApparecchio;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.Extra=extra;
        this.IsChange=isChange;
        this.Extra2=extra2;
    }

    public ItemWithId(long id, String title, String subtitle, int icon,String Extra) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.Extra=Extra;
    }
    public ItemWithId(long id, String title, String subtitle, int icon,String Extra,Object Extra2) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.Extra=Extra;
        this.Extra2=Extra2;
    }


    public ItemWithId(long id, String title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public String getExtra() {
        return Extra;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIcon() {
        return icon;
    }
    public boolean getIsChange(){
        return IsChange;
    }

    public String getIdApparecchio() {
        return IdApparecchio;
    }
    /**
     * Returns the same field as getExtra, so both getters always give the same value.
     */
    public String getIdDbApparecchio(){
        return Extra;
    }
    public Object getExtra2(){
        return Extra2;
    }

    @Override
    public String toString() {
        return this.title + "\n" + this.subtitle;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }
}
