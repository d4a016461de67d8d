/*
 * Backs up and restores app files. For a backup, the files of the chosen IBackupElement are
 * zipped. On API 29 and above the user picks the destination through a create-document intent, and
 * onActivityResult finishes the job via creaZipDaIntent. Below API 29 the zip is written directly
 * to CashBackup under external storage. For a restore, the chosen IRestoreElement file is copied
 * into SdkTarget30.getNewFolder(). On API 29 and above it comes from an opened document whose
 * request code is the element code; below that it comes from CashRestore. The radio buttons only
 * store their tag in option.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;
import meldanex.com.age_gamenet_cash.data.backup_restore.AllBackupElement;
import meldanex.com.age_gamenet_cash.data.backup_restore.BackupBackupElement;
import meldanex.com.age_gamenet_cash.data.backup_restore.FileASORestoreElement;
import meldanex.com.age_gamenet_cash.data.backup_restore.FileWorkBackupElement;
import meldanex.com.age_gamenet_cash.data.backup_restore.FileWorkRestoreElement;
import meldanex.com.age_gamenet_cash.data.backup_restore.IBackupElement;
import meldanex.com.age_gamenet_cash.data.backup_restore.IRestoreElement;
import meldanex.com.age_gamenet_cash.data.backup_restore.LogBackupElement;
import meldanex.com.age_gamenet_cash.data.backup_restore.NoneBackupElement;
import meldanex.com.age_gamenet_cash.data.backup_restore.NoneRestoreElement;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

public class BackupActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private Spinner listaBackup, listaBackup2;
    private Button esegui,esegui2;
    /**
     * Must differ from every IRestoreElement.getCode(), because onActivityResult treats any other
     * request code as a restore.
     */
    private static final int CREATE_ZIP=2; //diverso dai codici di ripristino (0 ASO, 1 work)

    //elementi da backuppare
    private final IBackupElement[] BACKUP_ITEMS=new IBackupElement[]{
            new NoneBackupElement(),
            new LogBackupElement(), new BackupBackupElement(), new FileWorkBackupElement(),
            new AllBackupElement()};
    /**
     * Index 0 is the None placeholder that both click branches reject. The spinners show these
     * objects through ArrayAdapter.
     */
    private final IRestoreElement[] RESTORE_ITEMS=new IRestoreElement[]
            {new NoneRestoreElement(), new FileASORestoreElement(), new FileWorkRestoreElement()};
    /**
     * Holds the tag of the last radio button checked: 0 for copia_locale, 1 for copia_ftp.
     */
    private int option=0;
    /**
     * Re-reads the spinner selection when the result arrives, so the selection at that moment
     * decides which files are zipped. A null intent or URI is ignored without any message.
     */
    private void creaZipDaIntent(Intent data)
    {
        if(data==null)
            return;
        Uri zipUri=data.getData();
        if(zipUri==null)
            return;
        IBackupElement sel=(IBackupElement) listaBackup.getSelectedItem();
        File[] files=sel.getFiles();
        String[] paths=this.filesToPathString(files);
        if(zipFile(paths,zipUri))
            Toast.makeText(this,"Backup completato!",Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this,"Backup non riuscito!",Toast.LENGTH_LONG).show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled pickers return a code other than RESULT_OK and are ignored.
        if(resultCode == RESULT_OK)
        {
            if(requestCode == CREATE_ZIP)//creo lo zip spedendolo al percorso indicato
            {
                creaZipDaIntent(data);
            }
            else //ripristino: copio il file scelto nella cartella dell'app
            {
                // Finds the element whose code equals the request code and copies the picked
                // document to getNewFolder() as name.ext, replacing any file with that name. An
                // IOException is only printed, and no message is shown to the user.
                for(IRestoreElement el:RESTORE_ITEMS)
                    if(el.getCode()==requestCode && data!=null && data.getData()!=null)
                        try {
                            FileUtils.copyInputStreamToFile(getContentResolver().openInputStream(data.getData()),
                                    new File(SdkTarget30.getNewFolder(), el.getName()+"."+el.getExt()));
                        } catch(IOException ex) {
                            ex.printStackTrace();
                        }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The tags set in onCreate are Integers, and the unboxing here depends on that.
        this.option=(Integer)buttonView.getTag();
    }

    @Override
    public void onClick(View v)
    {
        //se è il pulsante "backup selezionato"
        //genero un file zip che raccoglie tutti i file
        if(v==esegui)
        {
            IBackupElement sel=(IBackupElement) listaBackup.getSelectedItem();
            // The placeholder has no files, so the user is asked to choose an element instead.
            if(sel instanceof NoneBackupElement)
            {
                Toast.makeText(this,"Selezionare un elemento dalla lista",Toast.LENGTH_SHORT).show();
                return;
            }
            File[] files=sel.getFiles();
            String[] paths=this.filesToPathString(files);
            String zipName=sel.getName()+".zip";
            int sdk=Build.VERSION.SDK_INT;
            // On API 29 and above zipping is deferred to creaZipDaIntent, which recomputes the
            // file list once the user has chosen where to save.
            if (sdk >= 29) {
                Intent newIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                newIntent.setType("application/zip");
                newIntent.putExtra(Intent.EXTRA_TITLE, zipName);
                startActivityForResult(newIntent, CREATE_ZIP);
            } else {
                // Below API 29 the zip goes to CashBackup at the external storage root. An element
                // whose getName returns X gives CashBackup/X.zip.
                File f = Environment.getExternalStorageDirectory();
                File dir = new File(f, "CashBackup");
                if (!dir.exists())
                    dir.mkdirs();
                f = dir;
                File out = new File(f, zipName);
                Uri zipUri = Uri.fromFile(out);
                if (zipFile(paths, zipUri))
                    Toast.makeText(this, "Backup completato!", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(this, "Backup non riuscito!", Toast.LENGTH_LONG).show();
            }
        }
        if(v==esegui2)
        {
            IRestoreElement sel=(IRestoreElement) listaBackup2.getSelectedItem();
            if(sel instanceof NoneRestoreElement)
            {
                Toast.makeText(this,"Selezionare un elemento dalla lista",Toast.LENGTH_SHORT).show();
                return;
            }
            // name.ext is both the title suggested to the picker and the file name looked up in
            // CashRestore.
            String zipName = sel.getName()+"."+sel.getExt();
            int sdk=Build.VERSION.SDK_INT;
            if(sdk >= 29)
            {
                Intent newIntent=new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // The MIME type comes from the extension, so ext "zip" gives "application/zip".
                newIntent.setType("application/"+sel.getExt());
                newIntent.putExtra(Intent.EXTRA_TITLE,zipName);
                // Using the element code as the request code lets onActivityResult match the
                // result back to this element.
                startActivityForResult(newIntent,sel.getCode());
            }
            else {
                File f = Environment.getExternalStorageDirectory();
                File dir = new File(f, "CashRestore");
                if (!dir.exists())
                    dir.mkdirs();
                f = dir;
                File out = new File(f, zipName);
                File back;
                try {
                    // Copies CashRestore/name.ext into the app folder. If the source is missing,
                    // the IOException is only printed.
                    back = new File(SdkTarget30.getNewFolder(), zipName);
                    FileUtils.copyFile(out, back);
                }
                catch(IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }
    /**
     * Writes every path that exists as one entry of a zip at zipUri. Paths that do not exist are
     * skipped, and any exception makes it return false.
     */
    public boolean zipFile(String[] files,Uri zipUri)
    {
        try {
            FileInputStream fis;
            BufferedInputStream bis;
            ContentResolver resolver = this.getContentResolver();
            OutputStream out = resolver.openOutputStream(zipUri);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            ZipOutputStream zipout = new ZipOutputStream(bos);//zip finale
            int BUFFER_SIZE = 2048;
            byte[] data = new byte[BUFFER_SIZE];
            int count;
            for (int i = 0; i < files.length; ++i) {
                //ogni file convertiamo in zip
                File relative = new File(files[i]);
                if (relative.exists()) {
                    fis = new FileInputStream(files[i]);
                    bis = new BufferedInputStream(fis, BUFFER_SIZE);
                    // The entry name starts one character after the last position of MAIN_DIR in
                    // the path. If MAIN_DIR is absent, lastIndexOf gives -1, so the substring
                    // starts at 0 and the full path becomes the entry name.
                    ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf(SdkTarget30.MAIN_DIR) + 1));
                    zipout.putNextEntry(entry);
                    //transferisce byte dall'inpustream dell'elemento corrente del file
                    // all'outputstream del file zip
                    while ((count = bis.read(data, 0, BUFFER_SIZE)) != -1) {
                        zipout.write(data, 0, count);
                    }

                    bis.close();
                }
            }
            // Closing the zip stream writes the zip directory and closes the buffered and resolver
            // streams beneath it.
            zipout.close();
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        listaBackup= findViewById(R.id.lista_backup);
        // The list items show each element's toString().
        listaBackup.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_1,BACKUP_ITEMS));
        listaBackup2=findViewById(R.id.lista_backup2);
        listaBackup2.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_1,this.RESTORE_ITEMS));
        esegui= findViewById(R.id.esegui);
        esegui.setOnClickListener(this);
        esegui2=findViewById(R.id.esegui2);
        esegui2.setOnClickListener(this);
        RadioButton copia_locale= findViewById(R.id.copia_locale);
        copia_locale.setOnCheckedChangeListener(this);
        // Tags 0 and 1 are read back as option in onCheckedChanged.
        copia_locale.setTag(0);
        RadioButton copia_ftp=(RadioButton)findViewById(R.id.copia_ftp);
        copia_ftp.setOnCheckedChangeListener(this);
        copia_ftp.setTag(1);
    }
    /**
     * Returns the absolute paths in the same order as the input, so an empty array gives an empty
     * array.
     */
    public String[] filesToPathString(File[] files)
    {
        ArrayList<String> opera=new ArrayList<String>();
        for(File f:files)
            opera.add(f.getAbsolutePath());
        //conversione in array
        return opera.toArray(new String[]{});
    }
}
