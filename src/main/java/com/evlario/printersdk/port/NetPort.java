/*
 * Connects to a host and port over TCP and exchanges raw bytes through the same open, close, write
 * and read calls as the other ports. open() closes any earlier connection and builds a fresh
 * socket each time. A 3000 ms limit applies both to connecting and to each blocking read. write()
 * and read() return -1 for empty input, -2 when not open and -3 on an exception. isServerClose()
 * probes the socket by sending one urgent byte.
 */
package com.evlario.printersdk.port;

import com.evlario.printersdk.utils.Logs.ILog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class NetPort implements BasePort {
    /**
     * Milliseconds, used for both the connect timeout and SO_TIMEOUT on reads.
     */
    private static final int TIME_OUT = 3000;
    private static String TAG = "NetPort";
    private boolean isConnected = false;

    private Socket mSocket;
    private InputStream inputStream;
    private OutputStream outputStream;

    private String address;
    private int port;

    public NetPort(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public boolean open() {
        if (isConnected) {
            close();
        }
        // An unresolvable host makes connect() throw, which open() turns into a false result.
        SocketAddress mSocketAddress = new InetSocketAddress(address, port);

        try {
            mSocket = new Socket();
            mSocket.setSoTimeout(TIME_OUT);
            mSocket.connect(mSocketAddress, TIME_OUT);
            outputStream = mSocket.getOutputStream();
            inputStream = mSocket.getInputStream();
            // This is set only after both streams are obtained, so any failure leaves it false and
            // triggers the cleanup below.
            isConnected = true;
        } catch (Exception e) {
            ILog.e(TAG, "NetPort.java open() Exception:" + e.getMessage());
            e.printStackTrace();
        }
        if (!isConnected) {
            close();
        }
        return isConnected;
    }

    @Override
    public void close() {
        // The streams are closed before the socket. An exception skips the remaining closes, but
        // all three fields are still cleared.
        try {
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (Exception e) {
            ILog.e(TAG, "NetPort.java close() Exception:" + e.getMessage());
            e.printStackTrace();
        }
        outputStream = null;
        inputStream = null;
        mSocket = null;
        if (isConnected) {
            isConnected = false;
        }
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
            e.printStackTrace();
            ILog.e(TAG, "NetPort.java write() Exception:" + e.getMessage());
            return -3;
        }
        return srcData.length;
    }

    @Override
    public int read(byte[] buffer) {
        int readLen = -1;
        try {
            if (buffer == null || buffer.length == 0) { //缓冲区为空
                return -1;
            }

            if (inputStream == null) { // 输入流为空
                return -2;
            }
            // available() keeps the read from blocking. When nothing is waiting the result is 0.
            readLen = inputStream.available();//读取缓冲区可读数据大小,防止阻塞
            if (readLen > 0) {
                readLen = inputStream.read(buffer); //开始读取
            }
        } catch (Exception e) {
            ILog.e(TAG, "NetPort.java write() read error：" + e.getMessage());
            e.printStackTrace();
            return -3;
        }
        ILog.d(TAG, "NetPort.java read() read length:" + readLen);
        return readLen;
    }

    public Boolean isServerClose() {
        try {
            // Any failure to send the urgent byte counts as closed. A port never opened has a null
            // socket, which throws and so also yields true.
            mSocket.sendUrgentData(0xFF);
        } catch (Exception e) {
            return true;
        }
        return false;
    }
}
