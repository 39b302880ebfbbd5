/*
 * Builds one sample page on a CanvasPrint canvas (two lines of text, a rule, a PDF417 code, a QR
 * code and a barcode), then renders it to a bitmap and prints it. Each item after the first is
 * placed at mCanvasDrawPrint.getLength(), so the drawing order sets the layout. The bitmap is
 * scaled down to PrinterConstants.paperWidth when it is wider, and the stored MONO_TYPE preference
 * picks black-and-white or gray printing.
 */
package izm.com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import com.evlario.printersdk.constant.PrinterConstants;
import com.evlario.printersdk.core.Printer;
import com.evlario.printersdk.utils.CanvasPrint;

import izm.com.Constant.GlobalContants;

public class CanvasUtils {

    private static String TAG = "com.printer.demo.utils";


    //页模式打印示例
    public static void pageModePrinting(CanvasPrint mCanvasDrawPrint, Printer mPrinter, Context mContext) {

        //给Canvas设置一个宽度和高度
        mCanvasDrawPrint.SetPageMode(500, 800);
        //设置文字从右到左排列展示 ( 设置之前的要打印到Canvas的文字左对齐显示)
        mCanvasDrawPrint.setTextAlignRight(true);
        //打印文字时，是否使用自动分割打印长度段
        mCanvasDrawPrint.setUseSplit(true);

        //1.打印文字
        mCanvasDrawPrint.PrintText(0, 0, null, 60, true, true, 0.5f, "测试字体多文字测试文本换行问题", mContext);
        mCanvasDrawPrint.PrintText(0, mCanvasDrawPrint.getLength(), "kaiti.ttf", 60, false, false, 0, "楷体文字", mContext);
        //2.打印下划线
        mCanvasDrawPrint.PrintLine(0, mCanvasDrawPrint.getLength(), 450, mCanvasDrawPrint.getLength(), 10);


        //--------------------条码和二维码样式问题
        mCanvasDrawPrint.setPaintStyle(Paint.Style.STROKE);
        //3.PDF417码
        mCanvasDrawPrint.PrintPDFCode(0, mCanvasDrawPrint.getLength(), 500, 500, 23, 8, 3, "123456789");
        //4.二维码
        mCanvasDrawPrint.PrintQRCode(0, mCanvasDrawPrint.getLength(), 200, 200, 10, 10, 4, "123456");
        //5.一维码
        mCanvasDrawPrint.PrintCode(5, 0, mCanvasDrawPrint.getLength(), 300, 200, true, "123456");

        //获取画布
        Bitmap printBitmap = mCanvasDrawPrint.getCanvasImage();

        // For example, the 500-wide canvas is shrunk by CommonUtils.zoomImage whenever paperWidth
        // is below 500.
        if (printBitmap.getWidth() > PrinterConstants.paperWidth) {
            //如果生成的图片宽度超过了纸张宽，则需要压缩它能
            printBitmap = CommonUtils.zoomImage(printBitmap, PrinterConstants.paperWidth);
        }

        // A value of 0, which is also the default when the preference is unset, selects
        // printBitmap; any other value selects printGrayBitmap.
        if (PrefUtils.getInt(mContext, GlobalContants.MONO_TYPE, 0) == 0) {
            mPrinter.printBitmap(printBitmap, 3, 0, 192, true);
        } else {
            mPrinter.printGrayBitmap(printBitmap, 3, 0, true);
        }

    }


}
