/*
 * Resolves app file paths against a folder inside the app's own storage, and on first start copies
 * the legacy MAIN_DIR tree from shared external storage into it. inizializza must run first,
 * because it stores the Context and the base folder that getNewFolder, getFile and the copy flag
 * all depend on. A SharedPreferences flag records that the copy is done, so the copy runs once.
 * The path constants are relative names that callers pass to getFile.
 */
package meldanex.com.age_gamenet_cash.core.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class SdkTarget30
{
    /**
     * Set by inizializza and read by the preference helpers, so any call that reaches them earlier
     * meets a null Context.
     */
    public static Context context;

    /**
     * The leading slash does no harm with new File(parent, child), which joins both into one path
     * under the parent.
     */
    public static String MAIN_DIR = "/CashStuff/";
    public static String MD_DIR = "/MoneyStuff/";

    public static String PRINT_DIR = "Print/";
    public static String FOTO_DIR = "Image/";
    public static String SPOOLS_DIR = "Spools/";
    public static String BCK_DIR = "BCK/";
    public static String TEMP_DIR ="TEMP/";
    public static String RECOVERY_DIR = "Recovery/";
    public static String DATA_DIR = "Data/";
    public static String LICENSE_DIR = "License/";

    public static String TEST_FILE = "TEST.TXT";
    public static String WORK_FILE = "work.lst";
    public static String MOVE_FILE = "move.lst";
    /**
     * Names that begin with a directory constant are relative to the main folder, so
     * getFile(BACKUP_FILE) gives <main folder>/Recovery/bck.lst. The subfolder itself is not
     * created here.
     */
    public static String BACKUP_FILE = RECOVERY_DIR + "bck.lst";
    public static String DATA_FILE = DATA_DIR + "data.lst";
    public static String DEBUG_FILE = DATA_DIR + "debug.xml";
    public static String LOCALI_FILE = DATA_DIR + "locali.lst";
    public static String MAGAZZ_FILE = DATA_DIR + "magazzino.lst";
    public static String INTERV_FILE = DATA_DIR + "interventi.lst";
    public static String GUASTI_FILE = "guasti.lst";
    public static String ALO_FILE = DATA_DIR +  "alo.ini";
    public static String ASO_FILE = "giroLavoro.aso";
    public static String TODO_FILE = DATA_DIR + "todo.lst";
    public static String TEMP_FILE = "temp.lst";
    public static String TEMP_INTERV_FILE = "InterventiTemp.lst";
    public static String LOCLIST_FILE = DATA_DIR + "localiList.lst";
    public static String LOCLISTWS_FILE = DATA_DIR + "LocList.xml";
    public static String LOCLISTWS2_FILE = "locLstWsResult.xml";
    public static String LOCAL_REFRESH_FILE = DATA_DIR + "RefLoc.lst";
    public static String TEMP_CACHE_FILE = "tempCache.xml";
    public static String TEMP_RESULT_FILE = "WebServiceResult.xml";
    public static String LICENSE_FILE = LICENSE_DIR + "license.xml";
    public static String LICLOG_FILE = "licence.log";

    public static String MSG_IN_FILE = DATA_DIR + "msgin.lst";
    public static String MSG_OUT_FILE = DATA_DIR + "msgout.lst";

    /**
     * Base for all new paths: the app-specific external files dir, or the internal files dir when
     * getExternalFilesDir returns null.
     */
    public static File scopedFolder;


    public static void inizializza(Context con){
        context = con;
        scopedFolder = con.getExternalFilesDir(null);
        if (scopedFolder == null) {
            scopedFolder = con.getFilesDir(); // fallback
        }
        // copied is also true when copyToScoped skips the copy, including when the old folder does
        // not exist, so the flag ends up set in that case too. On an IOException the flag stays
        // unset and the copy is tried again on the next call.
        boolean copied = false;
        try {
            copyToScoped();
            copied = true;
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (copied) setFolderCopied(true);
        }
    }

    private static void copyToScoped() throws IOException {
        //check if already Copied
        if(isFolderCopied()) return;
        // copyDirectoryToDirectory places the source directory itself inside the target, so the
        // old tree lands at scopedFolder/CashStuff, the same path getNewFolder returns.
        FileUtils.copyDirectoryToDirectory(getOldFolder(), scopedFolder);
        setFolderCopied(true);
    }

    private static File getOldFolder() {
        return new File(Environment.getExternalStorageDirectory(), MAIN_DIR);
    }

    /**
     * Points at a separate MD_DIR tree in shared storage, which the migration does not copy.
     */
    public static File getMoneyDroFolder() {
        return new File(Environment.getExternalStorageDirectory(), MD_DIR);
    }

    public static File getNewFolder() {
        return new File(scopedFolder, MAIN_DIR);
    }

    //create Main Folder if does not exists
    public static void createMainFolder(){
        File folder =  SdkTarget30.getNewFolder();
        boolean res = folder.exists();
        if(!res){//create
            File newDirectory = new File(folder + "/");
            // mkdir creates only the last level, so this relies on scopedFolder already existing.
            newDirectory.mkdir();
        }
    }

    private static boolean isFolderCopied(){
        File fl = SdkTarget30.getOldFolder();
        // Mode 0 is MODE_PRIVATE. setFolderCopied uses the same "MyPref" file and key, and the two
        // must stay in step.
        SharedPreferences shared = context.getSharedPreferences("MyPref", 0);
        // Reports done when the legacy folder is absent (nothing to copy) or the flag was saved
        // earlier; a saved flag wins even if the old folder appears later.
        return !fl.exists() || shared.getBoolean("isFolderCopied", false);
    }
    private static void setFolderCopied(boolean bool){
        SharedPreferences shared = context.getSharedPreferences("MyPref", 0);
        SharedPreferences.Editor edit = shared.edit();
        edit.putBoolean("isFolderCopied", bool);
        // apply writes asynchronously, so the value is visible in memory at once but may reach
        // disk later.
        edit.apply();
    }

    /**
     * fileName may contain subfolders, e.g. DATA_FILE gives
     * <scopedFolder>/CashStuff/Data/data.lst.
     */
    public static File getFile(String fileName){
        return new File(getNewFolder(), fileName);
    }

}
