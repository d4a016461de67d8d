/*
 * Backup choice for the .lst files directly inside the backup directory. Subfolders are not
 * searched, the suffix match is case-sensitive, and a missing or unreadable directory yields an
 * empty array.
 */
package meldanex.com.age_gamenet_cash.data.backup_restore;

import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;

import java.io.File;

public class BackupBackupElement implements IBackupElement {

    @Override
    public File[] getFiles() {
        File [] files = SdkTarget30.getFile(SdkTarget30.BCK_DIR).listFiles((dir, fileName) -> fileName.endsWith(".lst"));

        if (files == null) {
            files = new File[0];
        }
        
        return files;
    }

    @Override
    public String getName() {
        return "backup";
    }

    @Override
    public String toString() {
        return "Backup";
    }
}
