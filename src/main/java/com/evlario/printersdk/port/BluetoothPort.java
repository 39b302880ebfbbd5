/*
 * Connects to a Bluetooth device over RFCOMM and exchanges raw bytes with it through open, close,
 * write and read. open() runs connectBTDevice(), which tries a secure socket first. After a
 * failure it pauses two seconds and calls ReTryConnect() for an insecure or reflected socket. On
 * success the socket's streams are kept for write() and both read() methods. close() clears the
 * socket, the streams and the connected flag but keeps the device, so open() can be called again
 * on the same instance. write() and the one-argument read() share the codes -1 for empty input, -2
 * for no stream and -3 for an exception.
 */
package com.evlario.printersdk.port;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.evlario.printersdk.utils.Logs.ILog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Bluetooth RFCOMM port. Each instance has its own socket and streams.
 */
public class BluetoothPort implements BasePort {
    private static final String TAG = "BluetoothPort";
    /**
     * Both the secure and the insecure socket factories take this UUID, so both connection
     * attempts target the same service record.
     */
    private final UUID PRINTER_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //打印机RFCOMM连接使用的UUID
    private BluetoothSocket mSocket;
    /**
     * The device constructor does not set the adapter, so it relies on this initializer.
     * connectBTDevice() uses the adapter only to stop a running discovery.
     */
    private BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();//获取蓝牙适配器

    private BluetoothDevice mDevice;
    private OutputStream outputStream;
    private InputStream inputStream;
    /**
     * Only open() sets this true, from the connect result. While it is true, a second open() first
     * closes the old socket.
     */
    boolean isConneted = false;

    public BluetoothPort(String macAddr) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice rejects a malformed MAC string with an exception, so a bad address fails
        // here rather than in open().
        mDevice = mAdapter.getRemoteDevice(macAddr);
    }

    public BluetoothPort(BluetoothDevice device) {
        mDevice = device;
    }

    @Override
    public boolean open() {
        // close() keeps mDevice, so the same device is connected again.
        if (isConneted) {
            close();
        }
        isConneted = connectBTDevice();
        return isConneted;
    }

    @SuppressLint("NewApi")
    private boolean connectBTDevice() {
        boolean hasError = false;
        // Discovery is cancelled before connecting because an active scan interferes with a new
        // RFCOMM connection.
        if (mAdapter.isDiscovering()) {
            mAdapter.cancelDiscovery();//取消设备扫描
        }
        try {
            mSocket = mDevice.createRfcommSocketToServiceRecord(PRINTER_UUID); //为RFCOMM连接创建一个BluetoothSocket
            // connect() blocks until the link is up or throws. Any exception, including one from
            // socket creation, sends control to the fallback path below.
            mSocket.connect();  // 发起连接
        } catch (Exception e) {
            ILog.d(TAG, "BluetoothPort.java connectBTDevice() Exception e.getMessage" + e.getMessage());
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
                // The failed socket is closed first, then the thread waits two seconds before the
                // second attempt. An interrupt only cuts the wait short.
                Thread.sleep(2 * 1000);
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // ReTryConnect() returns true on failure, so its result is used directly as the error
            // flag. On success, mSocket now holds the socket it created.
            hasError = ReTryConnect(); // 另外一种方式的连接
        }

        if (!hasError) {
            try {
                // The streams are taken only from a connected socket. A failure here still counts
                // as a failed connect and leads to close().
                inputStream = mSocket.getInputStream();   // 获取输入和输出流,以便在连接中传输数据
                outputStream = mSocket.getOutputStream();
            } catch (IOException e) {
                hasError = true;
                ILog.e(TAG, "BluetoothPort.java connectBTDevice() Get Stream failed");
                e.printStackTrace();
            }
        }
        // 如果以上操作失败，关闭socket并结束此方法
        if (hasError) {
            // close() clears the socket, streams and flag, so a failed open leaves isConnected
            // false and write() returns -2.
            close();
        }
        return !hasError;
    }

    @Override
    public void close() {
        // The socket is closed before the streams. An IOException skips the remaining closes, but
        // the socket and streams are still cleared below. The device is kept for the next open().
        try {
            if (mSocket != null) {
                mSocket.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            ILog.e(TAG, "BluetoothPort.java close() close socket failed");
            e.printStackTrace();
        }

        mSocket = null;
        outputStream = null;
        inputStream = null;

        isConneted = false;
    }

    @Override
    public int write(byte[] srcData) {
        try {
            if (srcData == null || srcData.length == 0) {
                return -1;
            }
            if (outputStream == null) {
                return -2;
            }
            outputStream.write(srcData);
            outputStream.flush();
        } catch (Exception e) {
            ILog.e(TAG, "BluetoothPort.java write() write error:" + e.getMessage());
            e.printStackTrace();
            return -3;
        }
        // The full length is returned because OutputStream.write either sends every byte or
        // throws.
        return srcData.length;
    }

    @Override
    public int read(byte[] buffer) {
        int readLen = -1;
        try {
            if (buffer == null || buffer.length == 0) {
                return -1;
            }
            if (inputStream == null) { //输入流为空
                return -2;
            }
            // The method returns 0, not a negative code, when no bytes are waiting. Otherwise
            // read() takes up to buffer.length bytes, which can be fewer than are available.
            readLen = inputStream.available();//读取缓冲区可读数据大小,防止阻塞
            if (readLen > 0) {
                readLen = inputStream.read(buffer);  //开始读取
            }
        } catch (Exception e) {
            ILog.e(TAG, "BluetoothPort.java write() read error：" + e.getMessage());
            e.printStackTrace();
            return -3;
        }
        ILog.d(TAG, "BluetoothPort.java read() read length:" + readLen);
        return readLen;
    }

    /**
     * 读取数据
     *
     * @param timeout 等待数据的超时时间(毫秒)
     * @param buffer  缓冲区
     * @return 可读数据的长度
     */
    public int read(int timeout, byte[] buffer) {
        // Polls every 50 ms. For example, timeout 200 gives four checks and three sleeps, about
        // 150 ms. Data goes into the caller's buffer. Returns the count read, 0 on timeout, or -1
        // if available() throws first, as it does on a port that is not open.
        int readCount = -1;
        try {
            while (true) {
                //判断缓冲区是否有数据可读
                readCount = inputStream.available();
                if (readCount > 0) {
                    break;
                }
                timeout -= 50;
                if (timeout <= 0) {
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (readCount > 0) {
                // The read is capped by both the available count and the buffer size. For example,
                // 300 bytes waiting and a 256-byte buffer read 256.
                readCount = inputStream.read(buffer, 0, Math.min(readCount, buffer.length));
            }
        } catch (Exception e) {
            ILog.e(TAG, "read error1");
            e.printStackTrace();
        }
        return readCount;
    }

    @SuppressLint("NewApi")
    private boolean ReTryConnect() {
        boolean hasError = false;
        ILog.d(TAG, "BluetoothPort.java RetryConnect() android SDK version is:" + android.os.Build.VERSION.SDK_INT);

        try {
            // On API 10 and up the insecure factory is used. Below that, createRfcommSocket(int)
            // is called by reflection with channel 1.
            if (Build.VERSION.SDK_INT >= 10) {
                mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(PRINTER_UUID);
            } else {
                Method m;
                m = mDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                mSocket = (BluetoothSocket) m.invoke(mDevice, 1);
            }
            mSocket.connect();
        } catch (Exception e) {
            // Only this path reports failure. The failed socket is closed here, and
            // connectBTDevice() then calls close() to clear the fields.
            hasError = true;
            ILog.e(TAG, "BluetoothPort.java RetryConnect() connect failed");
            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }
        return hasError;
    }

}
