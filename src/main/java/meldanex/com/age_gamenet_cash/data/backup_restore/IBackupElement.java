/*
 * Contract for a backup choice: the files to include and a short name; NoneBackupElement returns
 * null files.
 */
package meldanex.com.age_gamenet_cash.data.backup_restore;

import java.io.File;

public interface IBackupElement {
    File[] getFiles();
    String getName();
}
