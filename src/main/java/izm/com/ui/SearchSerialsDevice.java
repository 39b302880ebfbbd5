/*
 * Lets the user pick a serial device file and a baud rate. onCreate fills a spinner from the
 * baudrates array resource and a list from the matching names in devDir. A tap returns the tapped
 * path together with the spinner's current choice.
 */
package izm.com.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import izm.com.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the serial device files (ttyS1, ttyUSB0, ...) and the baud rates; the device tapped is
 * returned as "path", with the chosen "baudrate".
 */
public class SearchSerialsDevice extends Activity {
    /**
     * Where the device files are looked for.
     */
    static File devDir = new File("/dev");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_serial_device);
        final Spinner spBaudrate = (Spinner) findViewById(R.id.spinner_baudrate);
        ArrayAdapter<CharSequence> baudrates = ArrayAdapter.createFromResource(this, R.array.baudrates,
                android.R.layout.simple_spinner_item);
        baudrates.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBaudrate.setAdapter(baudrates);

        // The variable is final so the click handler can look up the tapped path by its position.
        final List<String> paths = new ArrayList<String>();
        File[] files = devDir.listFiles();
        // listFiles returns null when the directory can't be read; the list then stays empty.
        if (files != null) {
            for (File file : files) {
                // A name must be letters followed by digits: ttyS1 and ttyUSB0 match, but tty1 and
                // tty do not.
                if (file.getName().matches("tty[A-Za-z]+\\d+")) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        // Paths are sorted as text, so ttyS10 comes before ttyS2.
        Collections.sort(paths);
        ListView lvDevices = (ListView) findViewById(R.id.lv_serial_devices);
        lvDevices.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths));
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("path", paths.get(position));
                // The rate goes back as the spinner item's text, a string rather than a number.
                intent.putExtra("baudrate", spBaudrate.getSelectedItem().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
