package meldanex.com.age_gamenet_cash.stampe.printconnection;

import meldanex.com.age_gamenet_cash.R;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the paired devices; a tap returns RESULT_OK with the device's MAC in EXTRA_DEVICE_ADDRESS.
 */
public class ListBTDevices extends Activity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    private final ArrayList<String> indirizzi = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_bt_devices);
        setTitle("Scegli la stampante");
        setResult(RESULT_CANCELED);

        ArrayList<String> nomi = new ArrayList<>();
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            nomi.add(device.getName() + "\n" + device.getAddress());
            indirizzi.add(device.getAddress());
        }
        ListView lista = (ListView) findViewById(R.id.listaDispositivi);
        lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nomi));
        lista.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, indirizzi.get(position)));
        finish();
    }
}
