/*
 * Holds one print option: a title, description, file name and integer filter setting fixed at
 * construction, plus a selection flag that is the only value settable afterwards.
 */
package meldanex.com.age_gamenet_cash.core.Item;

public class PrintItem{


    private String Title="";
    private String Description="";
    private String FileName="";
    private int CanFilter=0;
    /**
     * Starts false, since no constructor sets it, until SetIsSelected is called.
     */
    private boolean IsSelected;

    public PrintItem(String title, String Descrizione, String FileName, int CanFilter){
        this.Title=title;
        this.Description=Descrizione;
        this.FileName=FileName;
        this.CanFilter=CanFilter;
    }

    public int GetCanFilter(){
        return CanFilter;
    }

    public String GetTitle(){
        return Title;
    }

    public String GetDescription( ){

        return Description;
    }

    public void SetIsSelected(boolean IsSelected){
        this.IsSelected=IsSelected;
    }

    public boolean GetIsSelected(){
        return this.IsSelected;
    }

    public String GetFileName(){
       return FileName;
    }


}
