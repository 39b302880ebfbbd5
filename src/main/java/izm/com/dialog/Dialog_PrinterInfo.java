/*
 * Shows a dialog that queries the connected printer for its status, manufacturer, model, firmware
 * version, battery voltage and ribbon usage, with one text view per item. onCreate inflates the
 * layout and then starts a background thread that calls the printer queries on
 * MainActivity.myPrinter one after another. After each query, the thread stores the text in a
 * field and posts a message. The message's what code, from 0 to 5, tells mHandler which view to
 * fill from that field. The views therefore fill in one by one, and the close button dismisses the
 * dialog whether or not the queries have finished.
 */
package izm.com.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import izm.com.R;
import izm.com.ui.MainActivity;

public class Dialog_PrinterInfo extends Dialog {

    private String strStatus = null;
    private String strManufacturer = null;
    private String strModel = null;
    private String strVersion = null;
    private String strDianchi = null;
    private String strSedai = null;

    private TextView tvShowStatus;
    private TextView tvShowChangShang;
    private TextView tvShowXinghao;
    private TextView tvShowVersion;

    private TextView tvShowDianChi;
    private TextView tvShowSedai;
    private Button   btnClose;

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {

        @Override
        @SuppressLint("ShowToast")
        public void handleMessage(Message msg) {
            // Each what code matches one field that the worker writes just before sending, so the
            // field is read only after it has been set.
            switch (msg.what) {
                case 0:
                    tvShowStatus.setText(strStatus);
                    break;
                case 1:
                    tvShowChangShang.setText(strManufacturer);
                     break;
                case 2:
                    tvShowXinghao.setText(strModel);
                    break;
                case 3:
                    tvShowVersion.setText(strVersion);
                    break;
                case 4:
                    tvShowDianChi.setText(strDianchi);
                    break;
                case 5:
                    tvShowSedai.setText(strSedai);
                    break;
                default:
                    break;
            }
        }
    };
    Context context;
    public Dialog_PrinterInfo(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_printer_info);
        tvShowStatus = (TextView)findViewById(R.id.dialog_tv_show_printer_status);
        tvShowChangShang = (TextView)findViewById(R.id.dialog_tv_show_manufacturer);
        tvShowXinghao = (TextView)findViewById(R.id.dialog_tv_show_model);
        tvShowVersion = (TextView)findViewById(R.id.dialog_tv_show_versions);
        tvShowDianChi = (TextView)findViewById(R.id.dialog_tv_show_battery);
        tvShowSedai = (TextView)findViewById(R.id.dialog_tv_show_sedai);
        btnClose = (Button)findViewById(R.id.dialog_button_cancel);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The printer queries run off the calling thread because they may block, and their results
        // reach the views only through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = MainActivity.myPrinter.getPrinterStatus();
                // Status codes 0 to -6 map to string resources, and any other code leaves
                // strStatus unchanged, which is null on first display.
                if (i == 0) {
                    strStatus = context.getString(R.string.printer_status_normal);
                } else if (i == -1) {
                    strStatus = context.getString(R.string.printer_status_read_fail);
                } else if (i == -2) {
                    strStatus = context.getString(R.string.printer_status_no_paper);
                } else if (i == -3) {
                    strStatus = context.getString(R.string.printer_status_paper_will_out);
                } else if (i == -4) {
                    strStatus = context.getString(R.string.printer_status_open);
                } else if (i == -5) {
                    strStatus = context.getString(R.string.printer_status_write_fail);
                } else if (i == -6) {//通信异常状态
                    strStatus = context.getString(R.string.printer_status_exception);
                }
                mHandler.obtainMessage(0).sendToTarget();

                try {
                    strManufacturer = MainActivity.myPrinter.getPrinterManafactory();
                    mHandler.obtainMessage(1).sendToTarget();

                    strModel = MainActivity.myPrinter.getPrinterModel();
                    mHandler.obtainMessage(2).sendToTarget();

                    strVersion = MainActivity.myPrinter.getPrinterFirmVersion();
                    mHandler.obtainMessage(3).sendToTarget();
                    // The battery array is joined as whole and fraction parts, so {3, 7} gives
                    // "3.7v".
                    int[] Dianchi = MainActivity.myPrinter.getButteryStatus();
                    strDianchi = Dianchi[0] + "." + Dianchi[1] + "v";
                    mHandler.obtainMessage(4).sendToTarget();
                    int[] seDai = MainActivity.myPrinter.getRibbonStatus();
                    // Index 0 is the used ribbon length and index 1 the remaining length, both in
                    // millimetres, so {120, 380} reads as 120mm used and 380mm remaining.
                    strSedai = "已使用：" + seDai[0] + "mm,剩余" + seDai[1] + "mm";
                    mHandler.obtainMessage(5).sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
