/*
 * Backup choice covering the whole working folder: getFiles walks SdkTarget30.getNewFolder()
 * recursively and returns every regular file found under it, flattened into one array.
 */
package meldanex.com.age_gamenet_cash.data.backup_restore;

import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class AllBackupElement implements IBackupElement {

    @Override
    public File[] getFiles() {

        File newFolder = SdkTarget30.getNewFolder();

        return getFiles(newFolder);
    }

    /**
     * Works depth-first: a folder holding a.txt and sub/b.txt gives a.txt and b.txt, and never the
     * folders themselves. Empty or unreadable folders add nothing.
     */
    private File[] getFiles(File parentDir) {

        File[] children = parentDir.listFiles();
        // cartella inesistente o non leggibile
        if (children == null) {
            return new File[0];
        }

        ArrayList<File> fileList = new ArrayList<File>(Arrays.asList(children));

        ArrayList<File> completeFileList = new ArrayList<File>();

        if (fileList.size() > 0) {
            for (File file : fileList) {
                if (file.isDirectory()) {
                    completeFileList.addAll(Arrays.asList(getFiles(file)));
                } else {
                    completeFileList.add(file);
                }
            }
        }

        return completeFileList.toArray(new File[0]);
    }

    @Override
    public String getName() {
        return "cash";
    }

    @Override
    public String toString() {
        return "Tutta la cartella";
    }
}
