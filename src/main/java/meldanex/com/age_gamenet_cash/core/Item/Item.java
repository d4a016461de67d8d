/*
 * Each list entry reports whether it is a section and whether it is empty.
 */
package meldanex.com.age_gamenet_cash.core.Item;

public interface Item {

    public boolean isSection();
    public boolean isEmpy();
}
