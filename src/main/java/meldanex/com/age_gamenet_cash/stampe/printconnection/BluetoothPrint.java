package meldanex.com.age_gamenet_cash.stampe.printconnection;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The phone's Bluetooth adapter as the print screens use it. activateBluetooth asks the user to
 * turn Bluetooth on with request code 1; the Activity's onActivityResult carries on from there.
 */
public class BluetoothPrint {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private Activity context;
    private String errMsg = "";

    public void setContext(Activity context) {
        this.context = context;
    }

    public boolean activateBluetooth() {
        if (adapter == null) {
            errMsg = "Bluetooth non disponibile su questo dispositivo";
            return false;
        }
        if (Build.VERSION.SDK_INT >= 31 && context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            context.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
            errMsg = "Concedere il permesso Bluetooth e ripetere la stampa";
            return false;
        }
        if (!adapter.isEnabled())
            context.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        return true;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public boolean isBluetoothEnabled() {
        return adapter.isEnabled();
    }

    public BluetoothDevice resolveBTDevice(String mac) {
        return BluetoothAdapter.checkBluetoothAddress(mac) ? adapter.getRemoteDevice(mac) : null;
    }
}
