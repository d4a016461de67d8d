/*
 * Backup choice for the .log files sitting directly in SdkTarget30.getNewFolder(). Nested folders
 * are not searched, and a missing or unreadable folder gives an empty array instead of null.
 */
package meldanex.com.age_gamenet_cash.data.backup_restore;

import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;

import java.io.File;

public class LogBackupElement implements IBackupElement {

    @Override
    public File[] getFiles() {
        File [] files = SdkTarget30.getNewFolder().listFiles((dir, fileName) -> fileName.endsWith(".log"));
        if (files == null) {
            files = new File[0];
        }
        return files;
    }

    @Override
    public String getName() {
        return "log";
    }

    @Override
    public String toString() {
        return "Log";
    }
}
