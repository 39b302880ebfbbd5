/*
 * Asks for the printer's IP address on a screen that shows the Wi-Fi name it was given, then
 * returns the address to the caller. A blank entry keeps the screen open with a hint.
 */
package izm.com.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import izm.com.Constant.GlobalContants;
import izm.com.R;

/**
 * Shows the Wi-Fi name ("wifiname") and returns the printer's IP address ("ip_address").
 */
public class ConnectNetDevice extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_net_device);
        ((TextView) findViewById(R.id.tv_wifi_name)).setText(getIntent().getStringExtra(GlobalContants.WIFINAME));
        final EditText etIp = (EditText) findViewById(R.id.et_ip_address);
        findViewById(R.id.btn_connect_net).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed; any other non-empty text is returned exactly as
                // typed, with no check that it is an address.
                String ip = etIp.getText().toString().trim();
                if (ip.length() == 0) {
                    Toast.makeText(ConnectNetDevice.this, R.string.wrong_wifi_info_set_ip, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Finishing with RESULT_OK hands the address back to the activity that started
                // this one for a result.
                setResult(RESULT_OK, new Intent().putExtra("ip_address", ip));
                finish();
            }
        });
    }
}
