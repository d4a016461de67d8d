/*
 * Holds one list row that is never a section and never empty: a final title plus public, mutable
 * strings for key, code, value and two optional label/value line pairs, along with the IsModi and
 * IsAddButton flags. The nine constructors each set a different subset of these fields. Any field
 * a constructor skips keeps its empty-string or false default.
 */
package meldanex.com.age_gamenet_cash.core.Item;

public class EntryItem implements Item {

	/**
	 * Only field that cannot change after construction; every constructor sets it.
	 */
	public final String title;
	public String Value="";
	public boolean IsModi=false;	
	public boolean IsAddButton=false;	
	public String key="";
	public String Code="";
	public String SecondLine="";
	public String SecondLineValue="";
	public String ThirdLine="";
	public String ThirdLineValue="";
	
	
	/**
	 * Leaves Code, IsAddButton and all extra-line fields at their defaults.
	 */
	public EntryItem(String key, String title, boolean ismodi, String value) {
		this.key=key;
		this.title = title;
		this.IsModi=ismodi;		
		this.Value=value;
	}
	
	public EntryItem(String key, String code,String title, boolean ismodi, String value) {
		this.key=key;
		this.title = title;
		this.IsModi=ismodi;		
		this.Value=value;
		this.Code=code;
	}

	public EntryItem(String key,String title, boolean ismodi, String value, boolean isAddButton) {
		this.key=key;
		this.title = title;
		this.IsModi=ismodi;		
		this.Value=value;
		this.IsAddButton=isAddButton;
	}
	
	/**
	 * Fills one extra label/value pair; ThirdLine and ThirdLineValue stay empty.
	 */
	public EntryItem(String key,String title, boolean ismodi, String value, String secondLine,
			String secondLineValue) {
		this.SecondLine=secondLine;
		this.SecondLineValue=secondLineValue;
		this.key=key;
		this.title = title;
		this.IsModi=ismodi;		
		this.Value=value;
	}
	
	public EntryItem(String key,String title, boolean ismodi, String value, String secondLine,
			String secondLineValue, String ThirdLine, String ThirdLineValue) {
		this.SecondLine=secondLine;
		this.SecondLineValue=secondLineValue;
		this.ThirdLine=ThirdLine;
		this.ThirdLineValue=ThirdLineValue;
		this.key=key;
		this.title = title;
		this.IsModi=ismodi;		
		this.Value=value;
	}
	

	/**
	 * Omits key and value, so both remain empty strings.
	 */
	public EntryItem(String title, boolean ismodi) {
		this.title = title;
		this.IsModi=ismodi;		
	}
	
	public EntryItem(String title, boolean ismodi, String value) {
		this.title = title;
		this.IsModi=ismodi;		
		this.Value=value;
	}

	public EntryItem(String title) {
		this.title = title;
	}
	
	/**
	 * Sets no IsModi argument, so IsModi stays false.
	 */
	public EntryItem(String title,String Val) {
		this.title = title;
		this.Value=Val;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public boolean isEmpy() {
		return false;
	}
}
