/*
 * Restore choice for "lst" work files, identified by code OPEN_LST (1), which differs from
 * FileASORestoreElement's 0.
 */
package meldanex.com.age_gamenet_cash.data.backup_restore;

public class FileWorkRestoreElement implements IRestoreElement {

    public static final int OPEN_LST = 1;

    @Override
    public int getCode() {
        return OPEN_LST;
    }

    @Override
    public String getName() {
        return "work";
    }

    @Override
    public String getExt() {
        return "lst";
    }

    @Override
    public String toString() {
        return "File Work";
    }
}
