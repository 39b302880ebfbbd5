/*
 * Drives a printer test screen where buttons send typed text, print sample receipts, cut paper,
 * print a code page or self-check page, and show printer status, all through the shared
 * MainActivity.myPrinter while MainActivity.isConnected is set. Two toggles choose raw hex sending
 * and a GB18030 or UTF-8 charset. onCheckedChanged rewrites the input field between plain text and
 * hex text and records which form it now holds in isString, isGBKData and isUTF8Data. onResume
 * binds the views and listeners each time the page returns, resets the field to the sample text
 * and replays the hex toggle if it is on. onClick reads those same flags to decide which bytes to
 * send.
 */
package izm.com.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evlario.printersdk.core.Printer;
import com.evlario.printersdk.utils.Logs.ILog;

import izm.com.R;
import izm.com.dialog.Dialog_PrinterInfo;
import izm.com.ui.MainActivity;
import izm.com.utils.CodePageUtils;
import izm.com.utils.CommonUtils;

import java.io.UnsupportedEncodingException;

/**
 *  功能:  打印文本界面
 */
public class TextPrintFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private static final String TAG = "TextPrintFragment";
    /**
     * True while the hex toggle is checked; it selects raw byte sending in onClick and hex
     * conversion in onCheckedChanged.
     */
    private boolean isHexData = false;
    /**
     * True while the charset toggle is checked; it picks UTF-8 over GB18030 for hex conversion and
     * is passed as the flag to printTextStr.
     */
    private boolean isUTF8 = false;
    private Button btnSend, btnPrintTest, btnPrintNote, btnPrintCodePage, btnPrintSelfChekPage, btnGetPrintStatus;
    private Button btnHalfCut, btnAllCut;
    private EditText et_input;
    private ToggleButton tbIsHexData;
    private ToggleButton tbCharset;
    private String input, strStatus = null;
    /**
     * Records the form of the current input: isString for plain text, isGBKData for hex of GB18030
     * bytes, isUTF8Data for hex of the bytes in utf8Data; each finished conversion leaves exactly
     * one of them true.
     */
    private boolean isString = true;
    private boolean isUTF8Data = false;
    private boolean isGBKData = false;
    /**
     * Bytes behind the UTF-8 hex text; onClick sends these directly, and switching back to text
     * decodes them with the platform default charset.
     */
    private byte[] utf8Data;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ILog.e(TAG, TAG + " onCreate()");
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        ILog.d(TAG, "onFragmentVisibleChange  isVisibleToUser-->" + isVisible);
        super.onFragmentVisibleChange(isVisible);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ILog.e(TAG, TAG + " omCreateView()");
        mTextviewContent = TAG;
        // Reuses the already inflated view when the fragment's view is created again instead of
        // inflating a new one.
        if (rootView == null) {
            rootView = View.inflate(mContext, R.layout.fragment_text_print, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        ILog.e(TAG, TAG + " onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        ILog.e(TAG, TAG + " onDestroy()");
        super.onDestroy();
    }

    boolean hexToggleOn = false, utf8ToggledOnce = false;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the flag for the toggle that fired is updated; the conversion below then runs the
        // same way for either toggle.
        if (compoundButton == tbIsHexData) {
            if (isChecked) {
                hexToggleOn = true;
                isHexData = true;
            } else {
                hexToggleOn = false;
                isHexData = false;
            }
        }
        if (compoundButton == tbCharset) {
            if (isChecked) {
                utf8ToggledOnce = true;
                isUTF8 = true;
            } else {
                isUTF8 = false;
            }
        }

        //表示处于文本输入的编码模式 直接输入文件包括编码
        if (!isHexData) {

            // Text mode: an empty field gets the sample text back; otherwise the field is decoded
            // from whichever hex form it held, and input is re-read from it.
            if (input == null || input.length() == 0) {
                et_input.setText(R.string.textprintactivty_input_content);
            } else {
                // GBK hex goes back through CommonUtils.hexStringToString, while UTF-8 hex is
                // rebuilt from the saved utf8Data bytes rather than from the field text.
                if (isGBKData) {
                    et_input.setText(CommonUtils.hexStringToString(input));
                }

                if (isUTF8Data) {
                    String str = new String(utf8Data);
                    et_input.setText(str);
                }
                input = et_input.getText().toString();
            }
            isString = true;
            isUTF8Data = false;
            isGBKData = false;
        } else {
            // Hex with GB18030: plain text, or the saved UTF-8 bytes, is re-encoded as GB18030 and
            // shown as hex; if neither flag is set, buf stays empty and the field becomes the hex
            // of zero bytes.
            if (isHexData && !isUTF8) {

                byte[] buf = new byte[0];
                try {
                    if (isUTF8Data) {
                        // The saved bytes are first decoded with the platform default charset,
                        // then encoded as GB18030.
                        buf = new String(utf8Data).getBytes("gb18030");
                    }
                    if (isString) {
                        buf = input.getBytes("gb18030");
                    }
                    et_input.setText(CommonUtils.bytesToHexString(buf, buf.length));
                    input = et_input.getText().toString();
                    isGBKData = true;
                    isUTF8Data = false;
                    isString = false;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // Hex with UTF-8: GBK hex is decoded back to text, and it or plain text is encoded
            // with getBytes(), which uses the platform default charset; for example 中 is two bytes
            // in GB18030 but three in UTF-8, so its hex text changes length.
            if (isHexData && isUTF8) {
                byte[] buf = new byte[0];
                String strBuf;
                if (isGBKData) {
                    strBuf = CommonUtils.hexStringToString(input);
                    buf = strBuf.getBytes();
                }
                if (isString) {
                    buf = input.getBytes();
                }
                et_input.setText(CommonUtils.bytesToHexString(buf, buf.length));
                input = et_input.getText().toString();

                isGBKData = false;
                isUTF8Data = true;
                // These bytes, not the field text, are what onClick sends in this mode.
                utf8Data = buf;
                isString = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every action needs a connected printer; otherwise the only effect is a toast.
        if (MainActivity.myPrinter != null && MainActivity.isConnected) {
            // the print threads keep this printer, as the self-check page clears the shared one
            final Printer printer = MainActivity.myPrinter;
            switch (v.getId()) {
                case R.id.btn_print_test:
                    // Printing runs on a new thread so the click handler returns without waiting
                    // for the printer.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.printTest(getResources(), printer);
                        }
                    }).start();

                    break;
                case R.id.btn_print_note:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.printNote(getResources(), printer);
                        }
                    }).start();

                    break;
                case R.id.btn_status_test:
                    new Dialog_PrinterInfo(mContext).show();
                    break;
                case R.id.btn_print_codepaper: //打印码页
                    // Unlike the other print actions, this runs on the UI thread and passes the
                    // shared printer field directly.
                    CodePageUtils codePage = new CodePageUtils();
                    codePage.selectCodePage(getActivity(), MainActivity.myPrinter);
                    break;
                case R.id.btn_selfchekingpage_print:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // After the self-check page the printer is disconnected and the shared
                            // state cleared, so the user must reconnect; the null check skips this
                            // if the shared field was already cleared, but the toast still
                            // appears.
                            printer.printSelfChekPage();
                            if (MainActivity.myPrinter != null) {
                                printer.disConnect();
                                MainActivity.myPrinter = null;
                                MainActivity.isConnected = false;
                            }
                            // The toast has to be posted back to the UI thread from this worker
                            // thread. A page that is gone shows none.
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, mContext.getString(R.string.reconnect), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }).start();

                    break;
                case R.id.btn_send:
                    // Send picks its data by mode: hex with GB18030 converts the field text via
                    // CommonUtils.string2bytes, hex with UTF-8 sends the utf8Data kept at
                    // conversion, and text mode prints the field followed by CR LF with the UTF-8
                    // flag.
                    String string = et_input.getText().toString();
                    // An empty field sends nothing.
                    if (string != null && string.length() != 0) {
                        if (isHexData && !isUTF8) {
                            byte[] buf = CommonUtils.string2bytes(string, "gb18030");
                            MainActivity.myPrinter.transferData(buf);
                        }

                        if (isHexData && isUTF8) {
                            byte[] buf = utf8Data;
                            MainActivity.myPrinter.transferData(buf);
                        }
                        if (!isHexData) {
                            MainActivity.myPrinter.printTextStr(string + "\r\n", isUTF8);
                        }
                    }
                    break;
                case R.id.btn_hafcut:
                    // Prints the note, then cuts; this button and the other cut button differ only
                    // in the first cutPaper argument.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.printNote(getResources(), printer);
                            printer.cutPaper(66, 50);
                        }
                    }).start();
                    break;
                case R.id.btn_allcut:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.printNote(getResources(), printer);
                            printer.cutPaper(65, 50);
                        }
                    }).start();
                    break;
            }
        } else {
            Toast.makeText(mContext, getString(R.string.no_connected), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        ILog.d(TAG, TAG + "  onResume()");
        super.onResume();
        // Views are looked up from the activity on every resume, so listeners are bound again each
        // time and the field is reset to the sample text.
        btnSend = (Button) getActivity().findViewById(R.id.btn_send);
        btnPrintTest = (Button) getActivity().findViewById(R.id.btn_print_test);
        btnPrintNote = (Button) getActivity().findViewById(R.id.btn_print_note);
        btnPrintCodePage = (Button) getActivity().findViewById(R.id.btn_print_codepaper);
        btnPrintSelfChekPage = (Button) getActivity().findViewById(R.id.btn_selfchekingpage_print);
        btnGetPrintStatus = (Button) getActivity().findViewById(R.id.btn_status_test);
        btnHalfCut = (Button) getActivity().findViewById(R.id.btn_hafcut);
        btnAllCut = (Button) getActivity().findViewById(R.id.btn_allcut);

        btnSend.setOnClickListener(this);
        btnPrintTest.setOnClickListener(this);
        btnPrintNote.setOnClickListener(this);
        btnPrintCodePage.setOnClickListener(this);
        btnPrintSelfChekPage.setOnClickListener(this);
        btnGetPrintStatus.setOnClickListener(this);
        btnHalfCut.setOnClickListener(this);
        btnAllCut.setOnClickListener(this);

        et_input = (EditText) getActivity().findViewById(R.id.et_input);
        et_input.setText(R.string.textprintactivty_input_content);
        tbIsHexData = (ToggleButton) getActivity().findViewById(R.id.tb_hex_on);
        tbIsHexData.setOnCheckedChangeListener(this);
        tbCharset = (ToggleButton) getActivity().findViewById(R.id.tb_charset);
        tbCharset.setOnCheckedChangeListener(this);
        // The flags follow the toggles' current checked state, which can persist across a pause
        // while the field text is reset.
        isHexData = tbIsHexData.isChecked();
        isUTF8 = tbCharset.isChecked();
        input = et_input.getText().toString();
        // The field holds the plain sample text again, converted when the hex toggle is on.
        isString = true;
        isGBKData = false;
        isUTF8Data = false;
        // Registering a listener does not fire it for the state the toggle already holds, so the
        // conversion is replayed here; resuming with hex on turns the sample text into hex at
        // once.
        if (isHexData) {
            onCheckedChanged(tbIsHexData, true);
        }
        // Keeps input equal to the field after every change, including the setText calls made
        // during conversion.
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                input = et_input.getText().toString();
            }
        });


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ILog.e(TAG, TAG + "  onDestroyView()");
    }


}
