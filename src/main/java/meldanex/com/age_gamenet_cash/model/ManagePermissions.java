package meldanex.com.age_gamenet_cash.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

    /**
     * All state is static, so only one activity, context and callback are tracked at a time. Each
     * checkAndAskPermissions call replaces them, and the Activity stays referenced until the next
     * call.
     */
    public class ManagePermissions {
        /**
         * Results with any other request code are ignored. Other permission requests in the same
         * activity need a different code.
         */
        static final int requestCodePermission = 11;
        private static Activity _activity;
        private static Context _context;
        private static boolean checkAfterIntentAppSettings;
        private static boolean _areAllPermissionsAlreadyGranted;

        private static Runnable _callbackPermissionsGranted;


        public static boolean areAllPermissionsAlreadyGranted(){
            return _areAllPermissionsAlreadyGranted;
        }

        /**
         * I permessi vengono controllati dinamicamente solo per versioni successive alla API 30;
         * per le versioni precedenti si considerano gia' concessi
         */
        private static boolean isRuntimePermissionSupported(){ return Build.VERSION.SDK_INT > Build.VERSION_CODES.R; }

        /**
         * Controlla se un permesso è stato già autorizzato o meno
         * @param permission è il nome del permesso
         * @return true se è stato già approvato, false altrimenti
         */
        private static boolean isPermissionAlreadyGranted(Context context, String permission){
            if(context == null) throw new IllegalArgumentException("E' richiesto un context non nullo");
            if(!isRuntimePermissionSupported()) return true;
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * Ritorna l'elenco dei permessi richiesto e non ancora autorizzati
         * @param context è il context che viene usato per controllare se essi sono stati autorizzati o meno, senza
         *                nessuna popup
         * @return un array contenente il nome dei permessi non ancora autorizzati.
         * @throws PackageManager.NameNotFoundException viene lanciato se il package della app non esiste
         */
        private static String[] getPermissionsNotGranted(Context context) throws PackageManager.NameNotFoundException {
            // Checks every permission the manifest requests, not only runtime ones.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            final String[] permissionsInManifest = packageInfo.requestedPermissions;
            final ArrayList<String> permissionsNotGranted = new ArrayList<>();
            for (String e : permissionsInManifest){
                if(!isPermissionAlreadyGranted(context, e)){
                    permissionsNotGranted.add(e);
                }
            }
            return permissionsNotGranted.toArray(new String[permissionsNotGranted.size()]);
        }

        /**
         * Fa il controllo se tutti i permessi necessari sono stati approvati o meno, altrimenti mostra,
         * da parte del sistema operativo, la popup per richiedere l'autorizzazione.
         * L'esito della richiesta viene ricevuto nel metodo onRequestPermissionsResult() della activity lanciata
         * @param activity è l'oggetto activity che viene usato per richiedere i permessi, se già non concessi
         */
        public static boolean checkAndAskPermissions(Activity activity){
            return checkAndAskPermissions(activity, null);
        }

        /**
         * Fa il controllo se tutti i permessi necessari sono stati approvati o meno, altrimenti mostra,
         * da parte del sistema operativo, la popup per richiedere l'autorizzazione.
         * L'esito della richiesta viene ricevuto nel metodo onRequestPermissionsResult() della activity lanciata.
         * Se tutti i permessi risultano già approvati, viene lanciato subito il callback passato come parametro.
         * @param activity è l'oggetto activity che viene usato per richiedere i permessi, se già non concessi
         * @param callbackPermissionsGranted è il callback da lanciare se tutti i permessi sono stati approvati
         * @return true se sono stati autorizzati tutti i permessi, false altrimenti
         */
        public static boolean checkAndAskPermissions(Activity activity, Runnable callbackPermissionsGranted){
            if(activity == null) throw new IllegalArgumentException("E' richiesta un'activity non nullo");
            ManagePermissions._activity = activity;
            ManagePermissions._context = activity.getApplicationContext();
            if(_context == null) throw new IllegalArgumentException("E' richiesta un'activity con context non nullo");

            _callbackPermissionsGranted = callbackPermissionsGranted;
            try {
                final String[] permissionsNeeded = getPermissionsNotGranted(_context);
                // When nothing is missing, the callback runs synchronously inside this call.
                // Otherwise it runs later, from onRequestPermissionsResult.
                if(permissionsNeeded == null || permissionsNeeded.length < 1) {
                    _areAllPermissionsAlreadyGranted = true;
                    if (_callbackPermissionsGranted != null) _callbackPermissionsGranted.run();
                    return true;
                }
                _areAllPermissionsAlreadyGranted = false;
                // The request is asynchronous, so this call returns false while the system popup
                // is showing.
                ActivityCompat.requestPermissions(activity, permissionsNeeded, requestCodePermission);
            } catch (Exception e) {
            }
            // Also reached when the package lookup throws. The exception is swallowed and no
            // request is made.
            return false;
        }

        /**
         * metodo che riceve l'esito della richiesta effettuata dalla activity chiamante.
         * Se l'utente ha approvato i permessi, allora viene lanciato il callback passato come parametro
         * nel metodo checkAndAskPermissions(Activity activity, Runnable callbackPermissionsGranted).
         * Se un permesso non è stato approvato, allora mostra una finestra di dialogo che spiega il tutto
         * e c'è un pulsante che conduce nelle impostazioni delle applicazioni (settings) per abilitarle manualmente
         */
        public static void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
            // Expects the activity to forward its own onRequestPermissionsResult here.
            if (requestCode != requestCodePermission) return;
            //NB: tutti i permessi devono risultare autorizzati per sbloccare l'app
            boolean allGranted = true;
            // An empty grantResults array leaves allGranted true, so the callback runs.
            for (int e : grantResults){
                if(e != PackageManager.PERMISSION_GRANTED){
                    allGranted = false;
                }
            }
            if(allGranted){
                _areAllPermissionsAlreadyGranted = true;
                if (_callbackPermissionsGranted != null) _callbackPermissionsGranted.run();
            }else{
                try {
                    _areAllPermissionsAlreadyGranted = false;
                    // Shown on the activity from the last checkAndAskPermissions call, not on the
                    // caller of this method.
                    final DialogFragmentPermission dialogo = new DialogFragmentPermission();
                    dialogo.titolo = "Permessi richiesti";
                    dialogo.testo = "Devono essere concessi tutti i permessi, affinchè l'app funzioni regolarmente. Nella prossima schermata premere su 'Autorizzazioni', poi mettere il segno di spunta a tutte le voci ";
                    dialogo.callbackOkButton = new Runnable() {
                        @Override
                        public void run() {
                            openSettingApp();
                        }
                    };
                    // Refusing closes the activity, because the app cannot go on without every
                    // permission.
                    dialogo.callbackNegativeButton = new Runnable() {
                        @Override
                        public void run() {
                            _activity.finish();
                        }
                    };
                    dialogo.show(_activity.getFragmentManager(),"MyDialogFragmentTag");
                } catch (Exception e) {
                }
            }
        }

        /**
         * Lancia l'intent che apre i dettagli dell'app nelle impostazioni di sistema,
         * dove si possono abilitare manualmente i permessi
         */
        private static void openSettingApp(){
            openSettingApp(_context);
        }

        /**
         * Lancia l'intent che apre i dettagli dell'app nelle impostazioni di sistema,
         * dove si possono abilitare manualmente i permessi
         * @param context
         */
        public static void openSettingApp(Context context){
            try {
                // Set before launching so that onResume repeats the check after the user comes
                // back. It stays set even if startActivity throws.
                checkAfterIntentAppSettings = true;
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // NEW_TASK is needed because the context can be the application context rather
                // than an activity. NO_HISTORY keeps the settings screen off the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // The package URI makes the settings screen open this app's details page.
                final Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e) {

            }
        }



        /**
         * Must be called from the activity's onResume. The flag is cleared first, so the recheck
         * runs once per visit to settings.
         */
        public static void onResume() {
            if(checkAfterIntentAppSettings){
                checkAfterIntentAppSettings = false;
                // Passing the stored callback lets it run if permissions were granted in settings.
                checkAndAskPermissions(_activity, _callbackPermissionsGranted);
            }
        }

        /**
         * The fields are public and set before show. They are not saved in a Bundle, so a fragment
         * recreated by the system gets the defaults back.
         */
        public static class DialogFragmentPermission extends DialogFragment {
            public Runnable callbackOkButton = null, callbackNegativeButton = null;
            public String titolo = "", testo = "";


            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(titolo);
                builder.setMessage(testo);

                // Set up the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(callbackOkButton != null) callbackOkButton.run();
                    }
                });
                // The ESCI button appears only when a negative callback is set.
                if (callbackNegativeButton != null) {
                    builder.setNegativeButton("ESCI", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            callbackNegativeButton.run();
                        }
                    });
                }

                final Dialog dialog = builder.create();
                // The dialog, the fragment and outside touches are all made non-cancelable, and
                // the key listener below swallows Back, so only a button can close it.
                dialog.setCancelable(false);
                setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true; // Consuma l'evento
                        }
                        return false;
                    }
                });
                return dialog;
            }
        }
    }
