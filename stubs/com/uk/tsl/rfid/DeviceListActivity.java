package com.uk.tsl.rfid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.uk.tsl.rfid.asciiprotocol.device.Reader;
import com.uk.tsl.rfid.asciiprotocol.device.ReaderManager;

import java.util.ArrayList;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the reader picker. It lists the
 * readers of ReaderManager; choosing one returns its index and the action: connect when none was
 * selected, disconnect when the selected one is chosen again, change otherwise.
 */
public class DeviceListActivity extends Activity
{
    public static final String EXTRA_DEVICE_INDEX = "tsl_device_index";
    public static final String EXTRA_DEVICE_ACTION = "tsl_device_action";
    public static final int DEVICE_CONNECT = 1;
    public static final int DEVICE_CHANGE = 2;
    public static final int DEVICE_DISCONNECT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final int selectedIndex = getIntent().getIntExtra(EXTRA_DEVICE_INDEX, -1);
        ArrayList<String> names = new ArrayList<>();
        for (Reader reader : ReaderManager.sharedInstance().getReaderList().list())
        {
            names.add(reader.getDisplayName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) ->
        {
            Intent result = new Intent();
            result.putExtra(EXTRA_DEVICE_INDEX, position);
            result.putExtra(EXTRA_DEVICE_ACTION, selectedIndex < 0 ? DEVICE_CONNECT : position == selectedIndex ? DEVICE_DISCONNECT : DEVICE_CHANGE);
            setResult(RESULT_OK, result);
            finish();
        });
        setContentView(list);
    }
}
