/*
 * Talks to a USB printer through Android's USB host API with bulk transfers. open() accepts only
 * devices whose vendor and product ID pair passes isUsbPrinter(). connectUsbDevice() then picks
 * the bulk out and in endpoints of interface 0, opens the device and claims that interface.
 * write() sends through the out endpoint with the shared TIME_OUT, while read() polls the in
 * endpoint with a fixed 100 ms limit. Both transfer methods return -2 once close() has set the
 * connection to null.
 */
package com.evlario.printersdk.port;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.evlario.printersdk.utils.Logs.ILog;

@TargetApi(12)
public class USBPort implements BasePort {
    private static final String TAG = "USBPort";

    private UsbDevice mUsbDevice;
    private UsbInterface usbInterface;
    private UsbEndpoint outEndpoint;
    private UsbEndpoint inEndpoint;
    private UsbDeviceConnection connection;

    /**
     * This value is shared by every instance and set through setTimeOut(). The default 0 makes
     * bulkTransfer in write() wait with no limit.
     */
    private static int TIME_OUT = 0;
    private boolean isConnected = false;
    private final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";

    private UsbManager mUsbManager;

    private Context mContext;

    public USBPort(Context context, UsbDevice usbDevice) {
        mContext = context;
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mUsbDevice = usbDevice;
    }

    /**
     * The new value applies to every USBPort, including ones already open, from their next
     * write().
     */
    public static synchronized void setTimeOut(int timeOut) {
        TIME_OUT = timeOut;
    }

    @Override
    public boolean open() {
        if (isConnected) {
            close();
        }

        // A device that does not match is refused before any connection attempt.
        if (isUsbPrinter(mUsbDevice)) {
            isConnected = connectUsbDevice();
        } else {
            return false;
        }
        return isConnected;
    }

    /**
     * 连接打开usb设备
     */
    private boolean connectUsbDevice() {
        boolean hasError = true;
        // The flag is cleared only by a successful open and claim below. A missing permission
        // does not stop the attempt.
        if (!mUsbManager.hasPermission(mUsbDevice)) {
            ILog.d(TAG, "USBPort.java connectUsbDevice() usb device doesn't has permission.");
            hasError = true;
        }
        try {
            usbInterface = mUsbDevice.getInterface(0);   // 通过usb设备获取usb端口
            // If several bulk endpoints share a direction, the last one found is kept. A direction
            // with none leaves that field as it was.
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                // 遍历通信端点
                UsbEndpoint ep = usbInterface.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        //判断通信端点类型（批量），并确定端点的执行方向(out),获取输出端点
                        outEndpoint = ep;
                    } else if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        // 判断通信端点类型（批量），并且确定端点的执行方向(in).获取输入端点
                        inEndpoint = ep;
                    }
                }
            }

            // 打开设备，获取usb设备连接对象
            connection = mUsbManager.openDevice(mUsbDevice);
            // Both the open and the claim must succeed to clear the error flag. A force value of
            // true lets the claim detach a kernel driver bound to the interface.
            if (connection != null && connection.claimInterface(usbInterface, true)) {
                ILog.d(TAG, "USBPort.java connect() open success.");
                hasError = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ILog.e(TAG, "USBPort.java connect() open exception:" + e.getMessage());
        }
        if (hasError) {
            close();
        }
        return !hasError;
    }

    @Override
    public void close() {
        try {
            if (connection != null) {
                // The interface is released before the connection is closed. usbInterface and the
                // endpoints are kept and are overwritten on the next open.
                connection.releaseInterface(usbInterface);
                connection.close();
                connection = null;
            }
            if (isConnected) {
                isConnected = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ILog.e(TAG, "USBPort.java connect() close exception:" + e.getMessage());
        }
    }

    @Override
    public int write(byte[] srcData) {
        int writLen = -1;
        if (srcData == null || srcData.length == 0) {
            return -1;
        }
        if (connection == null) {
            return -2;
        } else {
            try {
                // bulkTransfer returns the byte count sent or a negative value on failure, and
                // that value is returned unchanged. With a nonzero TIME_OUT, fewer bytes than
                // requested may be reported.
                writLen = connection.bulkTransfer(outEndpoint, srcData,
                        srcData.length, TIME_OUT);
            } catch (Exception e) {
                ILog.e(TAG, "USBPort.java write()  write failed:" + e.getMessage());
                e.printStackTrace();
                return -3;
            }
        }
        return writLen;
    }

    @Override
    public int read(byte[] buffer) {
        int readLen = -1;
        if (buffer == null || buffer.length == 0) {
            return -1;
        }
        if (connection == null) {
            return -2;
        } else {
            // The fixed 100 ms limit makes read() return quickly when the printer sends nothing. A
            // negative result means nothing arrived in time or the transfer failed.
            readLen = connection.bulkTransfer(inEndpoint, buffer,
                    buffer.length, 100);
            ILog.d(TAG, "dev at USBPort.java read() read length:" + readLen);
        }

        return readLen;
    }

    public static boolean isUsbPrinter(UsbDevice usbDevice) {
        int vendorId = usbDevice.getVendorId();
        int productId = usbDevice.getProductId();
        // Vendor and product IDs are matched as exact pairs. For example, vendor 0x067B with
        // product 0x5720 is refused because that product belongs to the other pair.
        if ((vendorId == 0x0483 && productId == 0x5720)
                || (vendorId == 0x067B && productId == 0x2305)) {
            return true;
        }
        return false;
    }

}
