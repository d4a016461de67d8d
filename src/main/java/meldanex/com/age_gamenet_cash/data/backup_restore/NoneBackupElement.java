/*
 * Placeholder choice shown as "(Seleziona)"; unlike the other backup elements, getFiles returns
 * null and the name is empty.
 */
package meldanex.com.age_gamenet_cash.data.backup_restore;

import java.io.File;

public class NoneBackupElement implements IBackupElement {

    @Override
    public File[] getFiles() {
        return null;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String toString() {
        return "(Seleziona)";
    }
}
