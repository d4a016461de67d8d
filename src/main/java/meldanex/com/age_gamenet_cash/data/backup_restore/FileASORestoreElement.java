/*
 * Restore choice for "aso" files, identified by code OPEN_ASO (0); getExt returns the extension
 * without the leading dot.
 */
package meldanex.com.age_gamenet_cash.data.backup_restore;

public class FileASORestoreElement implements IRestoreElement {

    public static final int OPEN_ASO = 0;

    @Override
    public int getCode() {
        return OPEN_ASO;
    }

    @Override
    public String getName() {
        return "giroLavoro";
    }

    @Override
    public String getExt() {
        return "aso";
    }

    @Override
    public String toString() {
        return "File ASO";
    }
}
