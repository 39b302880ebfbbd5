/*
 * Lets the user set up a barcode and print it on the printer held in MainActivity.myPrinter. A
 * toggle switches between 1D and 2D mode and swaps the lists shown by the type spinner and the
 * second spinner. Picking a spinner item updates barType and barNote, and initView then rewrites
 * the labels and default inputs. When the send button is pressed, the width and height text is
 * checked against per-type ranges, a Barcode is built from the mode, barType, barNote and content,
 * and it is printed with a caption. onResume must bind the views before any listener here can run,
 * because every handler reads those fields.
 */
package izm.com.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evlario.printersdk.core.Barcode;
import com.evlario.printersdk.utils.Logs.ILog;

import izm.com.R;
import izm.com.ui.MainActivity;

/**
 * Acts as its own listener for both spinners, the mode toggle and all five buttons, so each
 * handler tells its source apart by comparing the parent spinner or the view id.
 */
public class BarCodePrintFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,View.OnClickListener {
    private final static String TAG = "BarCodePrintFragment";
    private Button btnSend, btnDefault, btnPrintOneBarCode, btnPrintQRCode, btnScanPrint;
    private TextView tvHeigh,tvShowHeight;
    private EditText etWidth, etHeight, etContent;
    private ToggleButton tbBarcodeType;
    private TextView tvWidth,tvShowWidth,tvQRSize;
    private ArrayAdapter<CharSequence> barTypeAdapter;
    private ArrayAdapter<CharSequence> barNoteAdapter;
    private Spinner spBarCodeType;
    private Spinner spContentPosition;

    /**
     * Position of the selected item in spBarCodeType. Its meaning depends on the toggle: the same
     * number picks a 1D type from barcode1 or a 2D type from barcode2. It starts at 1 and is
     * changed only in onItemSelected.
     */
    private int barType = 1;
    /**
     * Value passed as the fourth Barcode argument. In 1D mode it is the position in barNoteArray;
     * in 2D mode it is derived from the position in barEnlargeArray (see onItemSelected).
     */
    private int barNote = 1;

    /**
     * Only logs the new visibility, then lets BaseFragment handle it.
     */
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        ILog.d(TAG, "BarCodePrintFragment  onFragmentVisibleChange-->" + isVisible);
        super.onFragmentVisibleChange(isVisible);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ILog.e(TAG, "BarCodePrintFragment onCreate()");
    }

    /**
     * Inflates the layout once and keeps it in rootView, so later calls return the same view tree
     * and the values typed into it survive.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ILog.e(TAG, "BarCodePrintFragment omCreateView()");
        mTextviewContent = TAG;
        if (rootView == null) {
            rootView = View.inflate(mContext, R.layout.fragment_barcode_print, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        ILog.e(TAG, "BarCodePrintFragment onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        ILog.e(TAG, "BarCodePrintFragment onDestroy()");
        super.onDestroy();
    }

    /**
     * Binds the views and listeners again on every resume, not once in onCreateView.
     */
    @Override
    public void onResume() {
        ILog.d(TAG, "BarCodePrintFragment  onResume()");
        super.onResume();


        // The views are looked up through the activity, not through rootView, so the fragment's
        // layout must already be in the activity's view hierarchy when this runs. Otherwise
        // findViewById returns null and the listener calls fail.
        tbBarcodeType = (ToggleButton) getActivity().findViewById(R.id.tb_barcodetype);
        tbBarcodeType.setOnCheckedChangeListener(this);

        spBarCodeType = (Spinner) getActivity().findViewById(R.id.spinner_barcode_type);
        spContentPosition = (Spinner) getActivity().findViewById(R.id.spinner_content_position);
        spBarCodeType.setOnItemSelectedListener(this);
        spContentPosition.setOnItemSelectedListener(this);

        etWidth = (EditText) getActivity().findViewById(R.id.et_input_width);
        etHeight = (EditText) getActivity().findViewById(R.id.et_input_height);
        etContent = (EditText) getActivity().findViewById(R.id.et_barcode_content);

        btnSend = (Button) getActivity().findViewById(R.id.btn_barcodedata_send);
        btnDefault = (Button) getActivity().findViewById(R.id.btn_data_default);
        btnPrintOneBarCode = (Button) getActivity().findViewById(R.id.btn_barcode_example);
        btnPrintQRCode = (Button) getActivity().findViewById(R.id.btn_qrcode_example);
        btnScanPrint = (Button) getActivity().findViewById(R.id.btn_scan_print);
        btnSend.setOnClickListener(this);
        btnDefault.setOnClickListener(this);
        btnPrintOneBarCode.setOnClickListener(this);
        btnPrintQRCode.setOnClickListener(this);
        btnScanPrint.setOnClickListener(this);

        tvWidth = (TextView) getActivity().findViewById(R.id.tv_barcode_width);
        tvHeigh = (TextView) getActivity().findViewById(R.id.tv_barcode_height);
        tvShowWidth = (TextView) getActivity().findViewById(R.id.tv_input_width);
        tvShowHeight = (TextView) getActivity().findViewById(R.id.tv_input_height);
        tvQRSize = (TextView) getActivity().findViewById(R.id.tv_barcode_setting);

        // The 1D lists are loaded only when the toggle is off. When it is on, the spinners keep
        // the 2D adapters that onCheckedChanged gave them.
        if (!tbBarcodeType.isChecked()) {
            // 创建一个ArrayAdapter使用默认布局的spinner
            barTypeAdapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(),
                    R.array.barcode1, android.R.layout.simple_spinner_item);
            // 指定选择（展开）时的样式
            barTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // 应用adapater到spinner
            spBarCodeType.setAdapter(barTypeAdapter);

            // 创建一个ArrayAdapter使用默认布局的spinner
            barNoteAdapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(),
                    R.array.barNoteArray, android.R.layout.simple_spinner_item);
            // 指定选择（展开）时的样式
            barNoteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // 应用adapater到spinner
            spContentPosition.setAdapter(barNoteAdapter);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ILog.e(TAG, "BarCodePrintFragment  onDestroyView()");

    }

    /**
     * Stores the selection in barType or barNote, depending on which spinner reported it, and then
     * refreshes the form.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Compared by reference, because both spinners share this single listener.
        if (parent == spBarCodeType) {
            barType = position;
        } else if (parent == spContentPosition) {
            // In 1D mode the list position is used directly as barNote.
            if (!tbBarcodeType.isChecked()) {
                barNote = position;
            }
            else {
                // In 2D mode this works out to 5 minus the position. Position 0 gives 5, which is
                // not above 5, so it stays 5. Position 1 gives 6 - 2 = 4, and position 2 gives 7 -
                // 4 = 3.
                barNote = position + 5;
                if (barNote > 5) {
                    barNote = barNote - position * 2;
                }
            }
        }
        // Runs after every selection, so changing either spinner overwrites whatever the user
        // typed into width, height and, in 1D mode, content.
        initView();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Puts the 1D or 2D item lists into both spinners to match the toggle. barType and barNote are
     * not reset here; they change only when a spinner reports a selection through onItemSelected.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {   //一维码
            // 创建一个ArrayAdapter使用默认布局的spinner
            barTypeAdapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(),
                    R.array.barcode1, android.R.layout.simple_spinner_item);
            // 指定选择（展开）时的样式
            barTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // 应用adapater到spinner
            spBarCodeType.setAdapter(barTypeAdapter);

            // 创建一个ArrayAdapter使用默认布局的spinner
            barNoteAdapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(),
                    R.array.barNoteArray, android.R.layout.simple_spinner_item);
            // 指定选择（展开）时的样式
            barNoteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // 应用adapater到spinner
            spContentPosition.setAdapter(barNoteAdapter);

        } else {   //二维码
            // 创建一个ArrayAdapter使用默认布局的spinner
            barTypeAdapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(),
                    R.array.barcode2, android.R.layout.simple_spinner_item);
            // 指定选择（展开）时的样式
            barTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // 应用adapater到spinner
            spBarCodeType.setAdapter(barTypeAdapter);

            // 创建一个ArrayAdapter使用默认布局的spinner
            barNoteAdapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(),
                    R.array.barEnlargeArray, android.R.layout.simple_spinner_item);
            // 指定选择（展开）时的样式
            barNoteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // 应用adapater到spinner
            spContentPosition.setAdapter(barNoteAdapter);
        }
        // initView reads the new toggle state together with the current barType, so the labels
        // change at once even before a new item is picked.
        initView();
    }

    /**
     * Handles all five buttons. The send button validates the typed size, builds one Barcode (or,
     * for barType 9, a whole demo series) and prints it. The default button fills in the form, and
     * the two example buttons print fixed samples.
     */
    @Override
    public void onClick(View v) {
        // Every button needs both a printer object and the connected flag. Otherwise only the
        // not-connected toast is shown, whichever button was pressed.
        if (MainActivity.myPrinter != null && MainActivity.isConnected) {
            // Both stay null unless a matching case below assigns them.
            Barcode barcode = null;
            String name = null;
            switch (v.getId()) {
                case R.id.btn_barcodedata_send:
                    // The content text is passed to Barcode as typed; no check is made here
                    // against the chosen symbology.
                    String content = etContent.getText().toString();
                    // Empty or non-numeric text counts as -1, which is out of every range below.
                    int width, height;
                    try {
                        width = Integer.parseInt(etWidth.getText().toString());
                    } catch (NumberFormatException e) {
                        width = -1;
                    }
                    try {
                        height = Integer.parseInt(etHeight.getText().toString());
                    } catch (NumberFormatException e) {
                        height = -1;
                    }

                    // In 1D mode any width outside 2..6 becomes 2, and any height outside 1..255
                    // becomes 162. For example, a width field holding "abc" parses to -1 and is
                    // printed as 2.
                    if (!tbBarcodeType.isChecked()) {  //一维码范围
                        if (width < 2 || width > 6) {
                            width = 2;
                        }
                        if (height < 1 || height > 255) {
                            height = 162;
                        }
                    } else {   //二维码
                        // In 2D mode only barType 0, 1 and 2 have ranges. Any other barType leaves
                        // width and height as parsed.
                        switch (barType) {
                            case 0:  //qrcode 范围
                                if (width > 40 || width < 0) {    //0--40
                                    width = 0;
                                }
                                // The QR height is not a range: only the four listed values are
                                // kept. For example, 80 becomes 76 and 77 stays 77.
                                if (!(height == 72 || height == 76 || height == 77 || height == 81)) {
                                    height = 76;
                                }
                                break;
                            case 1://PDF417   宽度范围1-30,高度范围0-8
                                if (width > 30 || width < 1) {
                                    width = 1;
                                }
                                if (height > 8 || height < 0) {
                                    height = 0;
                                }
                                break;
                            case 2://datamatrix   宽度范围8-144,高度范围0-144
                                if (width > 144 || width < 8) {
                                    width = 8;
                                }
                                if (height > 144 || height < 0) {
                                    height = 0;
                                }
                                break;
                        }
                    }

                    // barType picks the type byte and caption. Cases 0 to 2 pick between the 1D
                    // and 2D byte by the toggle. Cases 3 to 9 always use the same byte, whatever
                    // the mode. All cases pass the checked width and height, barNote and content
                    // unchanged.
                    switch (barType) {
                        case 0:
                            barcode = new Barcode(
                                    !tbBarcodeType.isChecked() ? (byte) 0x49 : (byte) 0x66,
                                    width,
                                    height,
                                    barNote, content);

                            name = !tbBarcodeType.isChecked() ? "CODE128" : "QRCODE";

                            break;
                        case 1:
                            barcode = new Barcode(
                                    !tbBarcodeType.isChecked() ? (byte) 0x04 : (byte) 0x64,
                                    width,
                                    height,
                                    barNote, content);
                            name = !tbBarcodeType.isChecked() ? "CODE39" : "PDF417";

                            break;
                        case 2:
                            barcode = new Barcode(
                                    !tbBarcodeType.isChecked() ?   (byte) 0x06 : (byte) 0x65,    //CODEBAR
                                    width,
                                    height,
                                    barNote, content);
                            name = !tbBarcodeType.isChecked() ? "CODEBAR" : "DATAMATRIX";
                            break;
                        case 3:
                            barcode = new Barcode(
                                    (byte) 0x05,     //ITF
                                    width,
                                    height,
                                    barNote, content);
                            name = "ITF";
                            break;
                        case 4:
                            barcode = new Barcode(
                                    (byte) 0x48,     //CODE93
                                    width,
                                    height,
                                    barNote, content);

                            name = "CODE93";
                            break;
                        case 5:
                            barcode = new Barcode(
                                    (byte) 0x00,     //UPC_A
                                    width,
                                    height,
                                    barNote, content);

                            name = "UPC_A";
                            break;
                        case 6:
                            barcode = new Barcode(
                                    (byte) 0x01,        //UPC_E
                                    width,
                                    height,
                                    barNote, content);
                            name = "UPC_E";
                            break;
                        case 7:
                            barcode = new Barcode(
                                    (byte) 0x02,     //JAN13
                                    width,
                                    height,
                                    barNote, content);
                            name = "JAN13";
                            break;
                        case 8:
                            barcode = new Barcode(
                                    (byte) 0x03,     //JAN8
                                    width,
                                    height,
                                    barNote, content);
                            name = "JAN8";
                            break;
                        case 9:
                            // Demo series: eight sample codes are built from the same width,
                            // height, barNote and content and printed right here, each after a
                            // caption. The JAN8 code is left in barcode for the shared printing
                            // steps after the switch, so nine codes are printed in all.
                            Barcode code128Sample = new Barcode(
                                    (byte) 0x49, width, height, barNote, content);

                            Barcode code39Sample = new Barcode(
                                    !tbBarcodeType.isChecked() ? (byte) 0x04 : (byte) 0x64,
                                    width,
                                    height,
                                    barNote, content);

                            Barcode codabarSample = new Barcode(
                                    !tbBarcodeType.isChecked() ? (byte) 0x06 : (byte) 0x66,
                                    width,
                                    height,
                                    barNote, content);
                            Barcode itfSample = new Barcode(
                                    !tbBarcodeType.isChecked() ? (byte) 0x05 : (byte) 0x65,     //ITF
                                    width,
                                    height,
                                    barNote, content);
                            Barcode code93Sample = new Barcode(
                                    (byte) 0x48,     //CODE93
                                    width,
                                    height,
                                    barNote, content);

                            Barcode upcASample = new Barcode(
                                    (byte) 0x00,     //UPC_A
                                    width,
                                    height,
                                    barNote, content);
                            Barcode upcESample = new Barcode(
                                    (byte) 0x01,        //UPC_E
                                    width,
                                    height,
                                    barNote, content);
                            Barcode jan13Sample = new Barcode(
                                    (byte) 0x02,     //JAN13
                                    width,
                                    height,
                                    barNote, content);
                            barcode = new Barcode(
                                    (byte) 0x03,     //JAN8
                                    width,
                                    height,
                                    barNote, content);

                            // The same setPrinter(1, 2) call comes before and after every caption
                            // and code, so each sample is printed the same way as the single-code
                            // path after this switch.
                            MainActivity.myPrinter.printTextStr("打印 CODE128 码效果演示：");
                            MainActivity.myPrinter.setPrinter(1, 2);
                            MainActivity.myPrinter.printBarCode(code128Sample);
                            MainActivity.myPrinter.setPrinter(1, 2);
                            MainActivity.myPrinter.printTextStr("打印 CODE39 码效果演示：");
                            MainActivity.myPrinter.setPrinter(1, 2);
                            MainActivity.myPrinter.printBarCode(code39Sample);
                            MainActivity.myPrinter.setPrinter(1, 2);
                            MainActivity.myPrinter.printTextStr("打印 CODEBAR 码效果演示：");
                            MainActivity.myPrinter.setPrinter(1, 2);
                            MainActivity.myPrinter.printBarCode(codabarSample);
                            MainActivity.myPrinter.setPrinter(1, 2);
                            MainActivity.myPrinter.printTextStr("打印 ITF 码效果演示：");
                            MainActivity.myPrinter.setPrinter(1, 2);
                            MainActivity.myPrinter.printBarCode(itfSample);
                            MainActivity.myPrinter.setPrinter(1, 2);
                            MainActivity.myPrinter.printTextStr("打印 CODE93 码效果演示：");
                            MainActivity.myPrinter.setPrinter(1, 2);
                            MainActivity.myPrinter.printBarCode(code93Sample);
                            MainActivity.myPrinter.setPrinter(1, 2);
                            MainActivity.myPrinter.printTextStr("打印 UPC_A 码效果演示：");
                            MainActivity.myPrinter.setPrinter(1, 2);
                            MainActivity.myPrinter.printBarCode(upcASample);
                            MainActivity.myPrinter.setPrinter(1, 2);
                            MainActivity.myPrinter.printTextStr("打印 UPC_E 码效果演示：");
                            MainActivity.myPrinter.setPrinter(1, 2);
                            MainActivity.myPrinter.printBarCode(upcESample);
                            MainActivity.myPrinter.setPrinter(1, 2);

                            MainActivity.myPrinter.printTextStr("打印 JAN13 码效果演示：");
                            MainActivity.myPrinter.setPrinter(1, 2);
                            MainActivity.myPrinter.printBarCode(jan13Sample);
                            MainActivity.myPrinter.setPrinter(1, 2);

                            // Matches the JAN8 code built above, which the shared caption and
                            // print steps after the switch print last.
                            name = "JAN8";
                            break;

                    }

                    // Shared tail for the send button: the caption with the chosen name, then the
                    // code, with setPrinter(1, 2) called before and after the code.
                    MainActivity.myPrinter.printTextStr("打印 " + name + " 码效果展示：");
                    MainActivity.myPrinter.setPrinter(1, 2);
                    MainActivity.myPrinter.printBarCode(barcode);
                    MainActivity.myPrinter.setPrinter(1, 2);
                    break;
                // In 1D mode the width and height defaults (2 and 162) match the fallbacks used
                // above for out-of-range input.
                case R.id.btn_data_default:
                    // Fills in the content, width and height first and then moves the spinners by
                    // value. A spinner that really changes position reports it to onItemSelected,
                    // which runs initView and rewrites these fields with its own defaults.
                    etContent.setText(R.string.default_code_content);
                    if (!tbBarcodeType.isChecked()) {  //一维码
                        etWidth.setText("2");
                        etHeight.setText("162");
                        setSpinnerItemSelectedByValue(spContentPosition, getString(R.string.default_content_position));
                        setSpinnerItemSelectedByValue(spBarCodeType, getString(R.string.default_barcode_type));
                    } else {
                        // In 2D mode the labels, inputs and spinners are set to the values shown,
                        // whatever barType was.
                        tvWidth.setText(R.string.characters_in_line);
                        tvShowWidth.setText(R.string.characters_range);
                        etWidth.setText(R.string.characters_default_value);
                        tvHeigh.setText(R.string.level);
                        tvShowHeight.setText(R.string.level_range_qrcode);
                        etHeight.setText(R.string.level_range_default_value_qrcode);
                        tvQRSize.setText(R.string.multiple);
                        // The second spinner is matched against characters_default_value, the same
                        // string put into the width field above.
                        setSpinnerItemSelectedByValue(spContentPosition, getString(R.string.characters_default_value));
                        setSpinnerItemSelectedByValue(spBarCodeType, getString(R.string.default_qrcode_type));
                    }
                    break;
                case R.id.btn_barcode_example:
                    // Inside this branch myPrinter was already checked as non-null, so the toast
                    // shown here cannot appear; the sample is always printed.
                    if (MainActivity.myPrinter == null) {
                        Toast.makeText(getActivity(), R.string.no_connected, Toast.LENGTH_SHORT).show();
                    } else {
                        // Prints a fixed CODE128 sample of "123456" that ignores the form inputs,
                        // barType and barNote. setPrinter(0x0D, 1) is called first.
                        MainActivity.myPrinter.setPrinter(0x0D, 1);
                        barcode = new Barcode((byte) 0x49, 2, 150, 2, "123456");   //CODE128
                        MainActivity.myPrinter.printBarCode(barcode);
                    }
                    break;
                case R.id.btn_qrcode_example:
                    if (MainActivity.myPrinter == null) {
                        Toast.makeText(getActivity(), R.string.no_connected, Toast.LENGTH_SHORT).show();
                    } else {
                        // Same as the 1D example, but with the QR type byte and fixed parameters
                        // 2, 3 and 6.
                        MainActivity.myPrinter.setPrinter(0x0D, 1);
                        barcode = new Barcode((byte) 0x66, 2, 3, 6, "123456");   //QRCODE
                        MainActivity.myPrinter.printBarCode(barcode);
                    }
                    break;
                // Pressing the scan button does nothing once connected; only the outer
                // not-connected toast can come from it.
                case R.id.btn_scan_print:
                    break;
            }
        } else {
            // Shown when myPrinter is null or isConnected is false, whichever button was pressed.
            Toast.makeText(mContext, getString(R.string.no_connected), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 根据值, 设置spinner默认选中
     */
    public static void setSpinnerItemSelectedByValue(Spinner spinner, String value) {
        // Scans the spinner's items in order and selects the first whose toString equals value,
        // animating the change. If nothing matches, the selection stays as it was. The spinner
        // must already have an adapter, because getCount is called on it directly. For example,
        // with items "0", "1", "2" and value "1", index 1 is selected and the loop stops.
        SpinnerAdapter apsAdapter = spinner.getAdapter(); //得到SpinnerAdapter对象
        int k = apsAdapter.getCount();
        for (int i = 0; i < k; i++) {
            // value is the receiver, so a null value throws; a null item would throw on toString.
            if (value.equals(apsAdapter.getItem(i).toString())) {
                spinner.setSelection(i, true);// 默认选中项
                break;
            }
        }
    }

    /**
     * Rewrites the labels and the default inputs to match the toggle and barType. Called after
     * every spinner selection and every toggle change, so it discards any typed values.
     */
    private void initView() {
        boolean isDimTwoChecked = tbBarcodeType.isChecked(); //false为一维码
        // In 1D mode the width and height labels and defaults are the same for every type; only
        // the content default below depends on barType.
        if (!isDimTwoChecked) {  //一维码
            tvWidth.setText(R.string.barcode_width);
            tvShowWidth.setText(R.string.width_data_range);
            etWidth.setText(R.string.barcode_width_default_value);
            tvHeigh.setText(R.string.barcode_height);
            tvShowHeight.setText(R.string.height_data_range);
            etHeight.setText(R.string.barcode_height_default_value);
            tvQRSize.setText(R.string.content_position);

            // The content default depends on the 1D type. barType 6 and 9 use the same UPC-E
            // default string.
            if(barType==5){
                etContent.setText(R.string.upc_a_default_value);
            }else if(barType==6){
                etContent.setText(R.string.upc_e_default_value);
            }else if(barType==7){
                etContent.setText(R.string.ean_13_default_value);
            }else if(barType==8){
                etContent.setText(R.string.ean_8_default_value);
            }else if(barType==9){
                etContent.setText(R.string.upc_e_default_value);
            }else{
                etContent.setText(R.string.barcode_default_value);
            }

        } else {
            // Only barType 0, 1 and 2 are handled in 2D mode. With any other value the labels and
            // inputs keep their previous text, and etContent is never changed in 2D mode.
            if (barType == 0) {  //qrcode
                tvWidth.setText(R.string.version);
                tvShowWidth.setText(R.string.verion_range);
                etWidth.setText(R.string.characters_default_value);

                tvShowHeight.setText(R.string.level_range);
                tvHeigh.setText(R.string.level);
                etHeight.setText(R.string.level_default_value);
                tvQRSize.setText(R.string.multiple);
            } else if (barType == 1) {
                tvWidth.setText(R.string.characters_in_line);
                tvShowWidth.setText(R.string.characters_range);
                etWidth.setText(R.string.version_default_value_pdf);
                tvHeigh.setText(R.string.level);
                tvShowHeight.setText(R.string.level_range_qrcode);
                etHeight.setText(R.string.level_range_default_value_pdf);
                tvQRSize.setText(R.string.multiple);
            } else if (barType == 2) {
                tvWidth.setText(R.string.barcode_width);
                tvShowWidth.setText(R.string.barcode_width_data_range_datamatrix);
                etWidth.setText(R.string.level_range_default_value_qrcode);
                tvHeigh.setText(R.string.barcode_height);
                tvShowHeight.setText(R.string.barcode_height_data_range_datamatrix);
                etHeight.setText(R.string.barcode_height_default_value_datamatrix);
                tvQRSize.setText(R.string.multiple);
            }
        }

    }
}
