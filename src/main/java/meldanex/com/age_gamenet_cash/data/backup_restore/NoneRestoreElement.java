/*
 * Placeholder restore choice shown as "(Seleziona)". Its code is -1, so it never matches OPEN_ASO
 * or OPEN_LST, and its name and extension are empty.
 */
package meldanex.com.age_gamenet_cash.data.backup_restore;

public class NoneRestoreElement implements IRestoreElement {
    @Override
    public int getCode() {
        return -1;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getExt() {
        return "";
    }

    @Override
    public String toString() {
        return "(Seleziona)";
    }
}
