package meldanex.com.age_gamenet_cash.stampe.printconnection;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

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
