/*
 * Shows four buttons that each send one sample label to the printer held in MainActivity's static
 * fields. Two buttons build a label from drawing commands in draw58mm or draw80mm. The other two
 * decode a bundled bitmap, scale it down to a width cap, and send it as one graphic label followed
 * by a single command byte. Each click first checks that the shared printer exists and is
 * connected, then does the printer work on a new thread so the printer calls run off the UI
 * thread.
 */
package izm.com.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.evlario.printersdk.core.Printer;
import com.evlario.printersdk.exception.ParameterErrorException;
import com.evlario.printersdk.utils.ImageUtils;
import com.evlario.printersdk.utils.Logs.ILog;

import izm.com.R;
import izm.com.ui.MainActivity;
import izm.com.utils.CommonUtils;

/**
 * Clicks from all four buttons go to the single onClick below, which tells them apart by view id.
 */
public class LabelPrintFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These are looked up in onResume, not in onCreateView, and are only used to attach this
     * fragment as the click listener.
     */
    private Button btn58mm1,btn58mm2;
    private Button btn80mm1,btn80mm2;
    private final static String TAG = "LabelPrintFragment";

    @Override
    public void onResume() {
        ILog.d(TAG, "BarCodePrintFragment  onResume()");
        super.onResume();

        // The buttons are found through the activity rather than through rootView, so this needs
        // the fragment's layout to be in the activity's view hierarchy by the time the fragment
        // resumes. Each resume looks them up again and sets the listener again, replacing the
        // previous one.
        btn58mm1 = (Button) getActivity().findViewById(R.id.btn58mm);
        btn58mm2 = (Button) getActivity().findViewById(R.id.btn_58mm_2);
        btn80mm1 = (Button) getActivity().findViewById(R.id.btn80mm);
        btn80mm2 = (Button) getActivity().findViewById(R.id.btn80mm_2);
        btn58mm1.setOnClickListener(this);
        btn58mm2.setOnClickListener(this);
        btn80mm1.setOnClickListener(this);
        btn80mm2.setOnClickListener(this);
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisibleToUser) {
        ILog.d(TAG, "onFragmentVisibleChange  isVisibleToUser-->" + isVisibleToUser);
        super.onFragmentVisibleChange(isVisibleToUser);
    }

    /**
     * 通常在onCreate()方法中执行碎片的初始化操作
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ILog.e(TAG, "LabelPrintFragment onCreate()");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ILog.e(TAG, "LabelPrintFragment omCreateView()");
        mTextviewContent = "LabelPrintFragment";
        // rootView is kept when the view is torn down, so the layout is inflated only on the first
        // call and the same view is returned afterwards.
        if(rootView == null){
            rootView = View.inflate(mContext, R.layout.fragment_label_print, null);
        }
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        ILog.e(TAG, "LabelPrintFragment onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 当碎片从activity中移除时调用
     */
    @Override
    public void onDestroy() {
        ILog.e(TAG, "LabelPrintFragment onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ILog.e(TAG, "LabelPrintFragment  onDestroyView()");
    }

    /**
     * 打印内容点击监听
     *
     * @param v 点击的控件
     */
    @Override
    public void onClick(View v) {

        // MainActivity holds the printer and the connection flag as shared static state. If either
        // check fails, no thread is started and only the toast is shown.
        if (MainActivity.myPrinter == null || !MainActivity.isConnected) {
            Toast.makeText(mContext, getString(R.string.no_connected), Toast.LENGTH_LONG).show();
            return;
        }
        switch (v.getId()) {
            case R.id.btn58mm:
                // Printing runs on a new thread. A ParameterErrorException from any drawing call
                // is caught there and reported by posting a Runnable to rootView's message queue.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            draw58mm(MainActivity.myPrinter);
                        } catch (ParameterErrorException e) {
                            e.printStackTrace();
                            // a toast is shown from the UI thread
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, "参数异常", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();
                break;
            // This follows the same pattern as the 58 mm button, using the 80 mm layout.
            case R.id.btn80mm:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            draw80mm(MainActivity.myPrinter);
                        } catch (ParameterErrorException e) {
                            e.printStackTrace();
                            // a toast is shown from the UI thread
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, "参数异常", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();
                break;
            case R.id.btn80mm_2:
                new Thread(new Runnable() {
                    @Override
                    public void run() {


                        // The bitmap is decoded on the worker thread. Images wider than 576 pixels
                        // are shrunk to that width by CommonUtils.zoomImage, and narrower ones are
                        // sent at their own width.
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.label80);
                        if(bmp.getWidth() > 576) {
                            bmp = CommonUtils.zoomImage(bmp, 576);
                        }

                        // compressPrinterBytes18 receives the possibly scaled bitmap, and the
                        // width and height below are read from that same bitmap, so the data and
                        // its dimensions stay in step.
                        byte[] data = ImageUtils.compressPrinterBytes18(bmp,0,0,128);

                        // The width is passed in units of eight pixels using integer division. A
                        // 576-pixel image gives 72, while a 570-pixel one gives 71, which covers
                        // only 568 pixels.
                        int width = bmp.getWidth()/8;
                        int height = bmp.getHeight();

                        // The image goes first and the one-byte command second, both through the
                        // same shared printer object in that order.
                        MainActivity.myPrinter.drawGraphicLabel(data,1,width,height,0,1,1);
                        byte[] cmd = new byte[]{0x0c};
                        MainActivity.myPrinter.transferData(cmd);
                    }
                }).start();
                break;
            case R.id.btn_58mm_2:
                new Thread(new Runnable() {
                    @Override
                    public void run() {


                        Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.label58);
                        // This is the same as the 80 mm image path but with a 384-pixel cap. For
                        // example, a 400-pixel-wide label58 is scaled to 384 and sent with width
                        // 48.
                        if(bmp.getWidth() > 384) {
                            bmp = CommonUtils.zoomImage(bmp, 384);
                        }

                        byte[] data = ImageUtils.compressPrinterBytes18(bmp,0,0,128);

                        int width = bmp.getWidth()/8;
                        int height = bmp.getHeight();

                        MainActivity.myPrinter.drawGraphicLabel(data,1,width,height,0,1,1);
                        byte[] cmd = new byte[]{0x0c};
                        MainActivity.myPrinter.transferData(cmd);
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    /**
     * Builds one label in order: pageSetup first, then the box, text, QR code and barcode, and
     * printLable last, so every drawing call falls between setup and print. If any call throws
     * ParameterErrorException, the remaining calls, including printLable, are not reached.
     */
    public void draw58mm(Printer myPrinter) throws ParameterErrorException {

        //58mm
        myPrinter.pageSetup(60, 384, 0, 1);//orientation:0 Vertical,1 Horizontal
        //画方框
        myPrinter.drawBox(2, 0, 0, 480, 384);

        // The title passes 2, 2 and true after the 24, where the body lines pass 0, 0 and false.
        // The body lines start at y 92 and step down by 32: 92, 124, 156, 188, 220.
        myPrinter.drawText(10, 10, "葡萄", 24, 2, 2, 0, true, false, 0, false, 0);
        myPrinter.drawText(10, 92, "说明：新鲜采摘，肉质鲜美", 24, 0, 0, 0, false, false, 0, false, 0);
        myPrinter.drawText(10, 124, "价格：8元/斤", 24, 0, 0, 0, false, false, 0, false, 0);
        myPrinter.drawText(10, 156, "产地：杭州", 24, 0, 0, 0, false, false, 0, false, 0);

        myPrinter.drawText(10, 188, "保质期：冷藏72小时", 24, 0, 0, 0, false, false, 0, false, 0);

        // The QR code at x 310 sits to the right of this text column, and the barcode at y 260
        // sits below the last text line at y 220.
        myPrinter.drawText(10, 220, "包装日期：2020/10/22", 24, 0, 0, 0, false, false, 0, false, 0);

        //二维码
        myPrinter.drawQrCode(310, 92, "http:;weixin.qq.com/", 0, 6, 2, 0);
        //条形码
        myPrinter.drawBarCode(56, 260, "0123456789123", 0, 2, 75, 0, 2, 0, false, 0);

        //打印标签
        myPrinter.printLable(1, 1);
    }

    /**
     * Builds a taller label on a page of height 1061: a frame, a grid of ruled lines, text placed
     * into the grid cells, two barcodes and a QR code. It ends with printLable(0, 1), where
     * draw58mm passes 1 as the first argument. The same setup, draw, print order applies, and a
     * ParameterErrorException abandons the label before printLable.
     */
    public void draw80mm(Printer myPrinter) throws ParameterErrorException {

        //80mm
        myPrinter.pageSetup(72, 1061, 0, 1);//orientation:0 Vertical,1 Horizontal
        //方框
        myPrinter.drawBox(3, 10, 6, 572, 979);
        //水平线
        myPrinter.drawLine(2, 10, 110, 572, 110, true);
        // Horizontal rules divide the frame into bands at y 110, 192, 251, 407, 526, 563, 600, 734
        // and 868. The rules that end at x 462 leave the column from 462 to 572 undivided.
        myPrinter.drawLine(2, 10, 192, 572, 192, true);
        myPrinter.drawLine(2, 10, 251, 572, 251, true);
        myPrinter.drawLine(2, 10, 407, 462, 407, true);
        myPrinter.drawLine(2, 10, 526, 462, 526, true);
        myPrinter.drawLine(2, 84, 563, 462, 563, true);
        myPrinter.drawLine(2, 10, 600, 572, 600, true);
        myPrinter.drawLine(2, 10, 734, 572, 734, true);
        myPrinter.drawLine(2, 10, 868, 572, 868, true);
        //垂直线
        myPrinter.drawLine(2, 84, 251, 84, 600, true);
        // The vertical rules at x 84, 210, 336 and 462 are 126 apart. Together with the short rule
        // at y 563, they split the band from y 526 to 600 into cells.
        myPrinter.drawLine(2, 210, 526, 210, 600, true);
        myPrinter.drawLine(2, 292, 192, 292, 251, true);
        myPrinter.drawLine(2, 336, 526, 336, 600, true);
        myPrinter.drawLine(2, 462, 251, 462, 600, true);
        myPrinter.drawLine(2, 476, 110, 476, 192, true);
        // These four lines close a small box from (480, 825) to (560, 860), which holds the text
        // drawn at (485, 830).
        myPrinter.drawLine(2, 480, 825, 560, 825, true);
        myPrinter.drawLine(2, 480, 860, 560, 860, true);
        myPrinter.drawLine(2, 480, 825, 480, 860, true);
        myPrinter.drawLine(2, 560, 825, 560, 860, true);


        myPrinter.drawText(298, 84, "服务热线：400 888 8888", 24, 0, 0, 0, false, false, 0, false, 0);
        myPrinter.drawText(18, 124, "400 122-00 015", 4, 1, 1, 0, true, false, 0, false, 0);
        myPrinter.drawText(490, 117, "标准", 4, 0, 0, 0, true, false, 0, false, 0);
        myPrinter.drawText(490, 154, "快递", 4, 0, 0, 0, true, false, 0, false, 0);
        myPrinter.drawText(116, 206, "杭州", 4, 0, 0, 0, true, false, 0, false, 0);
        myPrinter.drawText(299, 199, "打印时间：", 24, 0, 0, 0, true, false, 0, false, 0);
        myPrinter.drawText(415, 199, "2020-10-20 ", 24, 0, 0, 0, false, false, 0, false, 0);
        myPrinter.drawText(415, 228, "19:13:35", 24, 0, 0, 0, false, false, 0, false, 0);
        myPrinter.drawText(523, 229, "1/1", 24, 0, 0, 0, false, false, 0, false, 0);
        myPrinter.drawText(91, 258, "李雷 18888888888", 4, 0, 0, 0, true, false, 0, false, 0);
        myPrinter.drawText(91, 295, "示例省 示例市示例区示例街道示例", 24, 0, 0, 0, false, false, 0, false, 0);
        myPrinter.drawText(91, 324, "路示例工业园1幢1楼示例店", 24, 0, 0, 0, false, false, 0, false, 0);
        myPrinter.drawText(36, 459, "寄", 24, 0, 0, 0, true, false, 0, false, 0);
        myPrinter.drawText(91, 414, "韩梅梅 15555555555", 24, 0, 0, 0, true, false, 0, false, 0);
        myPrinter.drawText(91, 444, "示例省 示例自治州示例县示例", 24, 0, 0, 0, false, false, 0, false, 0);
        myPrinter.drawText(91, 473, "镇示例路1号", 24, 0, 0, 0, false, false, 0, false, 0);
        myPrinter.drawText(91, 503, "示例网点标准客户", 55, 0, 0, 0, false, false, 0, false, 0);
        // Each of these three headings starts 18 to the right of its cell's left rule: 84 + 18 =
        // 102, 210 + 18 = 228, 336 + 18 = 354.
        myPrinter.drawText(102, 533, "代收货款", 24, 0, 0, 0, true, false, 0, false, 0);
        myPrinter.drawText(228, 533, "到付运费", 24, 0, 0, 0, true, false, 0, false, 0);
        myPrinter.drawText(354, 533, "寄件重量", 24, 0, 0, 0, true, false, 0, false, 0);
        myPrinter.drawText(357, 570, "1.00KG", 24, 0, 0, 0, false, false, 0, false, 0);

        myPrinter.drawText(491, 340, "XY0000705097699", 24, 0, 0, 3, true, false, 0, false, 0);

        //条形码
        myPrinter.drawBarCode(36, 614, "XY0000705097699", 0, 2, 75, 0, 2, 0, false, 0);

        // The second barcode of the same number uses different parameters from the first (1, 55,
        // 1, 1 instead of 2, 75, 0, 2) and is placed at x 499, in the column right of the rule at
        // x 462.
        myPrinter.drawBarCode(499, 585, "XY0000705097699", 0, 1, 55, 1, 1, 0, false, 0);
        //条码下方的小字
        myPrinter.drawText(151, 696, "XY0000705097699", 24, 0, 0, 0, true, false, 0, false, 0);
        // Both "1/1" texts are drawn at x 523: one near the print time at y 229 and one beside the
        // number under the barcode at y 696.
        myPrinter.drawText(523, 696, "1/1", 24, 0, 0, 0, false, false, 0, false, 0);

        //备注
        myPrinter.drawText(21, 745, "备注:", 24, 0, 0, 0, false, false, 0, false, 0);

        // The QR code sits in the bottom band below the rule at y 868, to the left of the
        // signature text that starts at x 121.
        myPrinter.drawQrCode(17, 875, ",http:;weixin.qq.com/", 0, 3, 2, 0);

        //签收人大字
        myPrinter.drawText(121, 879, "签收人/时间", 4, 0, 0, 0, true, false, 0, false, 0);
        myPrinter.drawText(121, 920, "您的签收代表您已验收此包裹，并确认商品信息无误,包裹完好", 55, 0, 0, 0, false, false, 0, false, 0);
        myPrinter.drawText(121, 943, "、没有划痕、破损等表面质量问题", 55, 0, 0, 0, false, false, 0, false, 0);
        myPrinter.drawText(84, 436, "122-00", 4, 3, 3, 0, false, false, 0, true, 0);

        //复印区
        myPrinter.drawText(330, 830, "打印:3次", 24, 0, 0, 0, true, false, 0, false, 0);
        // This text lies inside the box drawn by the four rules from (480, 825) to (560, 860), so
        // the text and that box must move together.
        myPrinter.drawText(485, 830, "已检视", 24, 0, 0, 0, true, false, 0, false, 0);

        //打印标签
        myPrinter.printLable(0, 1);
    }
}
