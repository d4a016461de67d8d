/*
 * Placeholder list item that always reports itself empty and never a section.
 */
package meldanex.com.age_gamenet_cash.core.Item;

public class EmptyItem implements Item {


	@Override
	public boolean isEmpy() {
		return true;
	}

	@Override
	public boolean isSection() {
		return false;
	}

}
