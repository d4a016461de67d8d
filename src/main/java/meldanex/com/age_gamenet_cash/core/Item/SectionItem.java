/*
 * Header row for item lists such as the setup screen. It carries only a title, and list code tells
 * it apart from entries through isSection.
 */
package meldanex.com.age_gamenet_cash.core.Item;

/**
 * Section header row: always a section, never empty.
 */
public class SectionItem implements Item {

	private final String title;

	public SectionItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSection() {
		return true;
	}

	@Override
	public boolean isEmpy() {
		return false;
	}

}
