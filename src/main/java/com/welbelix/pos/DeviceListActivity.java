/*
 * Shows the paired Bluetooth devices as "name\naddress" rows and returns the tapped device's
 * address to the caller. The address list is filled in the same loop as the row labels, so a row's
 * position picks its address. A tap sets RESULT_OK with the address extra and closes the screen.
 */
package com.welbelix.pos;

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
import java.util.List;

/**
 * Lists the paired Bluetooth devices; a tap returns RESULT_OK with the device's address under
 * EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        // Kept next to names in matching order; the click handler reads it by row position, so
        // both lists must stay in step.
        final List<String> addresses = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            addresses.add(device.getAddress());
            // The label adds the address on a second line, so two devices with the same name can
            // still be told apart.
            names.add(device.getName() + "\n" + device.getAddress());
        }

        ListView devices = (ListView) findViewById(R.id.paired_devices);
        devices.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
                // The caller reads the address from this intent in its result callback.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
