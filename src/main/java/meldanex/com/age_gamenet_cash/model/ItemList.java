/*
 * Spinner row built on ItemWithId with its id fixed at 0.
 */
package meldanex.com.age_gamenet_cash.model;

/**
 * Spinner row (title, subtitle key, icon): an ItemWithId without an id.
 */
public class ItemList extends ItemWithId {

    public ItemList(String title, String subtitle, int icon) {
        super(0, title, subtitle, icon);
    }
}
