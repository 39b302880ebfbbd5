/*
 * Screen that sends images to the printer held in MainActivity.myPrinter, in four ways: a bundled
 * monochrome drawable, a canvas page-mode job, a camera photo, or a gallery pick. Camera and
 * gallery picks come back through onActivityResult, which decodes a Bitmap and hands it to
 * ConvertInBackground. That task scales the Bitmap to paper width and prints it as mono or gray,
 * following a preference that the radio group writes. Buttons and the radio group are looked up
 * and wired in onResume, so clicks only reach onClick after a resume. photoPath is shared by the
 * camera click, the camera result and the saved instance state.
 */
package izm.com.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evlario.printersdk.constant.PrinterConstants;
import com.evlario.printersdk.utils.CanvasPrint;
import com.evlario.printersdk.utils.Logs.ILog;

import izm.com.Constant.GlobalContants;
import izm.com.R;
import izm.com.ui.MainActivity;
import izm.com.utils.CanvasUtils;
import izm.com.utils.CommonUtils;
import izm.com.utils.PrefUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 图片打印
 */
public class PicturePrintFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "PicturePrintFragment";
    private Button btnMonochromePrint;//单色位图打印
    private Button btnCanvasPrint;//Canvas打印按钮
    private Button btnTakePhotoPrint;
    private Button btnGalleryPrint;//相册打印
    private ImageView iv_monochrome_picture;
    /**
     * Written on the background thread by ConvertInBackground and read on the UI thread in
     * onPostExecute to show the image that was printed.
     */
    Bitmap monoChromeBitmap = null;//单色位图
    private ProgressDialog mPd;
    private CanvasPrint mCanvasPrint;
    /**
     * Target file for the camera app's output, filled by getFilePath and saved under "remp_dir" so
     * it survives recreation.
     */
    private String photoPath = null;
    /**
     * Request codes that onActivityResult switches on to tell camera results from gallery results.
     */
    private static final int IMAGE_CAPTURE_FROM_CAMERA = 1;
    private static final int IMAGE_CAPTURE_FROM_GALLERY = 2;
    private RadioGroup rgMomoType;
    private WindowManager wm;
    /**
     * Written by mCanvasDrawBack and read later by the toast runnable it posts; a type it does not
     * recognise leaves the previous text in place, which starts as "".
     */
    String message = "";

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        ILog.d(TAG, "onFragmentVisibleChange  isVisibleToUser-->" + isVisible);
        super.onFragmentVisibleChange(isVisible);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTextviewContent = "PicturePrintFragment";
        ILog.e(TAG, "PicturePrintFragment onCreate()");
        // a camera result can arrive before onResume of a recreated page
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            photoPath = savedInstanceState.getString("remp_dir");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ILog.e(TAG, "PicturePrintFragment omCreateView()");
        mTextviewContent = "PicturePrintFragment";
        // The inflated view is kept and returned again when the view is recreated, so it is
        // inflated only once per fragment instance.
        if (rootView == null) {
            rootView = View.inflate(mContext, R.layout.fragment_pic_print, null);
        }

        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        ILog.e(TAG, "PicturePrintFragment onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        ILog.e(TAG, "PicturePrintFragment onDestroy()");

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Every action, including camera and gallery, needs a connected printer; otherwise only
        // the toast is shown.
        if (MainActivity.myPrinter != null && MainActivity.isConnected) {
            switch (view.getId()) {
                case R.id.btn_monochrome_print://单色位图打印
                    // The printer calls run on a new thread so the click handler returns at once.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.myPrinter.printTextStr("打印单色位图演示\r\n：");
                            Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.my_monochrome_image);
                            // Images wider than the paper are scaled down to
                            // PrinterConstants.paperWidth; narrower ones print as they are.
                            if (bitmap1.getWidth() > PrinterConstants.paperWidth) {
                                bitmap1 = CommonUtils.zoomImage(bitmap1, PrinterConstants.paperWidth);
                            }
                            // Same argument set as the mono branch of ConvertInBackground.
                            MainActivity.myPrinter.printBitmap(bitmap1, 3, 0, 128, true);
                        }
                    }).start();
                    break;
                case R.id.btn_page_mode_printingt://Canvas打印
                    // One CanvasPrint is created on the first click and reused; the callback is
                    // set again on each click before the worker thread starts.
                    if (mCanvasPrint == null)
                        mCanvasPrint = new CanvasPrint();
                    mCanvasPrint.setCanvasDrawBack(mCanvasDrawBack);//设置printer回调(不需要则不设置)
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CanvasUtils.pageModePrinting(mCanvasPrint, MainActivity.myPrinter, mContext);//Canvas打印
                        }
                    }).start();
                    break;

                case R.id.btn_photo_print://拍照打印
                    photoPath = getFilePath();
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT >= 24) {
                        cameraIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
                        Uri photoURI = FileProvider.getUriForFile(getActivity(), "izm.com.fileProvider", new File(photoPath));
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    } else {
                        // Older versions take the plain file URI.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                    }
                    startActivityForResult(cameraIntent, IMAGE_CAPTURE_FROM_CAMERA);

                    break;
                case R.id.btn_select_photo://相册打印
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, IMAGE_CAPTURE_FROM_GALLERY);
                    break;
            }
        } else {
            Toast.makeText(mContext, getString(R.string.no_connected), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path so a result that is delivered after the fragment is
        // recreated still finds the file.
        outState.putString("remp_dir", photoPath);
        Log.e(TAG, "onSaveInstanceState");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so no task or dialog starts.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap photoBitmap = null;
            Uri capturedImage = null;
            switch (requestCode) {
                case IMAGE_CAPTURE_FROM_CAMERA:
                    if (photoPath == null) {
                        Log.e(TAG, "photoPath为空！");
                    } else {
                        Log.i(TAG, "photoPath" + photoPath);
                    }


                    // The camera app has written the photo to photoPath; the file is copied into
                    // the MediaStore image collection, and the bitmap is read back through the
                    // returned content URI.
                    File f = new File(photoPath);
                    // Any failure here leaves photoBitmap null; the exception is only printed.
                    try {
                        String url = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                                f.getAbsolutePath(), null, null);
                        capturedImage = Uri.parse(url);
                        Log.i(TAG, capturedImage.toString());
                        photoBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), capturedImage);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.i("camera", "Selected image: " + capturedImage);
                    // Only the temporary file is removed; the copy inserted into MediaStore stays.
                    f.delete();

                    if (photoBitmap != null) {
                        Log.i(TAG, "height1:" + photoBitmap.getHeight() + "----width1:" + photoBitmap.getWidth());
                    }
                    // Runs even when decoding failed; doInBackground checks for null and only logs
                    // in that case.
                    new ConvertInBackground().execute(photoBitmap);
                    break;
                case IMAGE_CAPTURE_FROM_GALLERY:
                    // For a gallery pick the image URI comes from the result Intent.
                    capturedImage = data.getData();
                    try {
                        photoBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), capturedImage);
                        // The task starts only if decoding succeeded, so on an exception no dialog
                        // appears.
                        new ConvertInBackground().execute(photoBitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }


        }
    }


    /**
     * AsyncTask flow: onPreExecute shows a blocking progress dialog on the UI thread,
     * doInBackground scales and prints, and onPostExecute shows the result and dismisses the
     * dialog through the shared mPd field.
     */
    class ConvertInBackground extends AsyncTask<Bitmap, String, Void> {
        @Override
        protected Void doInBackground(Bitmap... params) {
            // Only the first Bitmap passed to execute is used.
            monoChromeBitmap = params[0];
            if (monoChromeBitmap != null && MainActivity.myPrinter != null) {
                if (monoChromeBitmap.getWidth() > PrinterConstants.paperWidth) {
                    monoChromeBitmap = CommonUtils.zoomImage(monoChromeBitmap, PrinterConstants.paperWidth);
                }

                // The mode is read for each job, so a radio change applies to the next print; 0
                // (also the default) prints as mono, and any other value as gray.
                if (PrefUtils.getInt(mContext, GlobalContants.MONO_TYPE, 0) == 0) {
                    MainActivity.myPrinter.printBitmap(monoChromeBitmap, 3, 0, 128, true);
                } else {
                    MainActivity.myPrinter.printGrayBitmap(monoChromeBitmap, 3, 0, true);
                }
            } else {
                Log.i(TAG, "monoChromeBitmap为空!");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Shows the scaled bitmap; if the bitmap was null, the ImageView is cleared.
            iv_monochrome_picture.setImageBitmap(monoChromeBitmap);
            mPd.dismiss();
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user cannot dismiss it before onPostExecute
            // does.
            mPd = ProgressDialog.show(getActivity(), "Converting Image", "Please Wait", true, false, null);
        }
    }


    /**
     * CanvasPrint calls this callback with the type of a drawing step that failed; each known type
     * is mapped to a message shown in a toast.
     */
    CanvasPrint.CanvasDrawBack mCanvasDrawBack = new CanvasPrint.CanvasDrawBack() {
        @Override
        public void resultsBack(int type) {
            if (type == CanvasPrint.LINE) {
                message = "绘制直线出错请查看相关log";
            } else if (type == CanvasPrint.BOX) {
                message = "绘制矩形出错请查看相关log";
            } else if (type == CanvasPrint.TEXT) {
                message = "绘制文字出错请查看相关log";
            } else if (type == CanvasPrint.PDF417_PROFESSIONAL) {
                message = "绘制专业PDF417出错请查看相关log";
            } else if (type == CanvasPrint.PDF417_ORDINARY) {
                message = "绘制普通PDF417出错请查看相关log";
            } else if (type == CanvasPrint.QRCODE_PROFESSIONAL) {
                message = "绘制专业二维码出错请查看相关log";
            } else if (type == CanvasPrint.QRCODE_ORDINARY) {
                message = "绘制二维码普通出错请查看相关log";
            } else if (type == CanvasPrint.ONE_DIMENSION_CODE) {
                message = "绘制一维码出错请查看相关log";
            } else if (type == CanvasPrint.IMG) {
                message = "绘制bitmap出错请查看相关log";
            }
            // The callback can arrive on the worker thread started in onClick, so the toast is
            // posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Maps the two radio buttons to the stored mode: rb_mono to 0 and rb_gray to 1.
        if (radioGroup == rgMomoType) {
            switch (checkedId) {
                case R.id.rb_mono:
                    PrefUtils.setInt(mContext, GlobalContants.MONO_TYPE, 0);
                    break;
                case R.id.rb_gray:
                    PrefUtils.setInt(mContext, GlobalContants.MONO_TYPE, 1);
                    break;
            }
        }
    }

    // 获取文件路径:
    private String getFilePath() {
        // Builds the camera target path and stores it in photoPath as well as returning it.
        String pictureDir;
        // External storage is used when it is mounted; otherwise the app's internal files
        // directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 优先保存到SD卡中
            pictureDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MyPicture";
            Log.i(TAG, "sd  ka ");
        } else {
            // 如果SD卡不存在或无法使用，则保存到内部存储
            pictureDir = getActivity().getFilesDir().getAbsolutePath() + File.separator + "MyPicture";
            Log.i(TAG, "neicun");
        }
        File destDir = new File(pictureDir);
        // mkdir creates only the last folder, which is enough because both base directories
        // already exist.
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        // The file name is fixed, so each photo overwrites the previous temporary file.
        photoPath = pictureDir + File.separator + "tmpPhoto.jpg";
        Log.i(TAG, "photoPath:" + photoPath);
        return photoPath;
    }

    @Override
    public void onResume() {
        ILog.d(TAG, "PicturePrintFragment  onResume()");
        super.onResume();
        // Views are looked up through the activity rather than rootView, and listeners are set
        // again on every resume.
        btnMonochromePrint = (Button) getActivity().findViewById(R.id.btn_monochrome_print);
        btnCanvasPrint = (Button) getActivity().findViewById(R.id.btn_page_mode_printingt);
        btnTakePhotoPrint = (Button) getActivity().findViewById(R.id.btn_photo_print);
        btnGalleryPrint = (Button) getActivity().findViewById(R.id.btn_select_photo);
        iv_monochrome_picture = (ImageView) getActivity().findViewById(R.id.iv_monochrome_picture);

        btnMonochromePrint.setOnClickListener(this);
        btnCanvasPrint.setOnClickListener(this);
        btnTakePhotoPrint.setOnClickListener(this);
        btnGalleryPrint.setOnClickListener(this);


        rgMomoType = (RadioGroup) getActivity().findViewById(R.id.rg_mono_type);
        rgMomoType.setOnCheckedChangeListener(this);
        // Puts the radio group in line with the stored mode; check() fires onCheckedChanged, which
        // writes back the same value. A stored value other than 0 or 1 leaves the selection
        // unchanged.
        switch (PrefUtils.getInt(mContext, GlobalContants.MONO_TYPE, 0)) {
            case 0:
                rgMomoType.check(R.id.rb_mono);
                break;
            case 1:
                rgMomoType.check(R.id.rb_gray);
                break;

        }
        wm = getActivity().getWindowManager();
        // The path is rebuilt on every resume, and getFilePath returns the same path each time. A
        // result arriving before the first resume of a recreated fragment uses the path restored in
        // onCreate.
        photoPath = getFilePath();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ILog.e(TAG, "PicturePrintFragment  onDestroyView()");
    }


}
