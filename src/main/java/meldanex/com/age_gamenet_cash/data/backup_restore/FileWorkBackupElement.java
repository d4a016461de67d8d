/*
 * Backup choice for the single work file. The File is returned whether or not it exists on disk,
 * so the array always has exactly one element.
 */
package meldanex.com.age_gamenet_cash.data.backup_restore;

import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;

import java.io.File;

public class FileWorkBackupElement implements IBackupElement {

    @Override
    public File[] getFiles() {
        return new File[]{ SdkTarget30.getFile(SdkTarget30.WORK_FILE) };
    }

    @Override
    public String getName() {
        return "work";
    }

    @Override
    public String toString() {
        return "File Work";
    }
}
