/*
 * Lets the user pick a PDF and prints it page by page. A click opens the system picker only while
 * a printer is connected. The picker's result starts a worker thread that renders each page to a
 * bitmap and scales it to the paper width. Each page is then shown as a preview on the UI thread
 * and sent to the printer as mono or gray, following the saved setting.
 */
package izm.com.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.evlario.printersdk.constant.PrinterConstants;
import com.evlario.printersdk.utils.Logs.ILog;

import izm.com.Constant.GlobalContants;
import izm.com.R;
import izm.com.ui.MainActivity;
import izm.com.utils.CommonUtils;
import izm.com.utils.PrefUtils;

/**
 * 打印PDF：选择一个PDF文件，逐页转成位图打印
 */
public class PdfPrintFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "PdfPrintFragment";
    private static final int SELECT_PDF = 1;
    private ImageView ivPdfPage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mTextviewContent = TAG;
        // The view is inflated only once and reused when the pager recreates the page's view, so
        // the last preview stays on it.
        if (rootView == null) {
            rootView = View.inflate(mContext, R.layout.fragment_pdf_print, null);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views are looked up through the activity, which works here because by onResume the
        // page's view is attached to the activity.
        getActivity().findViewById(R.id.btn_select_pdf).setOnClickListener(this);
        ivPdfPage = (ImageView) getActivity().findViewById(R.id.iv_pdf_page);
    }

    @Override
    public void onClick(View v) {
        if (MainActivity.myPrinter != null && MainActivity.isConnected) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            startActivityForResult(intent, SELECT_PDF);
        } else {
            Toast.makeText(mContext, getString(R.string.no_connected), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a missing result does nothing.
        if (requestCode == SELECT_PDF && resultCode == Activity.RESULT_OK && data != null) {
            final Uri uri = data.getData();
            // Rendering and printing block, so they run off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    printPdf(uri);
                }
            }).start();
        }
    }

    private void printPdf(Uri uri) {
        try {
            ParcelFileDescriptor pfd = mContext.getContentResolver().openFileDescriptor(uri, "r");
            PdfRenderer renderer = new PdfRenderer(pfd);
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                // The bitmap is filled with white first, so any part the page does not paint comes
                // out as paper instead of transparent pixels.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next one is opened.
                page.close();
                // For example, a 612 x 792 page at a paper width of 576 becomes 576 x 745.
                final Bitmap pageBitmap = CommonUtils.zoomImage(bitmap, PrinterConstants.paperWidth);
                // Views may only be touched on the UI thread, so the preview is posted there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivPdfPage.setImageBitmap(pageBitmap);
                    }
                });
                // The picture page's mono/gray choice applies here too.
                if (PrefUtils.getInt(mContext, GlobalContants.MONO_TYPE, 0) == 0) {
                    MainActivity.myPrinter.printBitmap(pageBitmap, 3, 0, 128, true);
                } else {
                    MainActivity.myPrinter.printGrayBitmap(pageBitmap, 3, 0, true);
                }
            }
            renderer.close();
            pfd.close();
        } catch (Exception e) {
            // Any failure, such as an unreadable file, is logged and stops the loop; pages already
            // sent stay printed.
            ILog.e(TAG, "printPdf() Exception:" + e.getMessage());
        }
    }
}
