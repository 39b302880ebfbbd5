/*
 * Reads and writes a serial device through plain file streams. open creates both streams, write
 * sends and flushes a whole array, read takes only what is already waiting, and close drops both.
 * write and read return a byte count or one of three codes: -1 for a null or empty buffer, -2 when
 * the port is not open and -3 when the stream throws.
 */
package com.evlario.printersdk.port;

import com.evlario.printersdk.utils.Logs.ILog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serial port on a device file such as /dev/ttyS1. The line itself (baudrate, flags) is set up by
 * the system for the device; this port reads and writes the file.
 */
public class SerialPort implements BasePort {
    private static final String TAG = "SerialPort";
    private File mDevice;
    private int mBaudrate;
    private int mFlags;
    private InputStream inputStream;
    private OutputStream outputStream;

    public SerialPort(File device, int baudrate, int flags) {
        mDevice = device;
        mBaudrate = baudrate;
        mFlags = flags;
    }

    @Override
    public boolean open() {
        // Closing first releases the streams from an earlier open, so a second call to open does
        // not leave one behind.
        close();
        try {
            // opened for reading first, so that a missing device is not created as a file
            inputStream = new FileInputStream(mDevice);
            outputStream = new FileOutputStream(mDevice);
        } catch (Exception e) {
            ILog.e(TAG, "SerialPort.java open() " + mDevice + " baudrate " + mBaudrate + " flags " + mFlags
                    + " Exception:" + e.getMessage());
            // Releases the input stream if it opened before the output stream failed.
            close();
            return false;
        }
        return true;
    }

    @Override
    public void close() {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            ILog.e(TAG, "SerialPort.java close() Exception:" + e.getMessage());
        }
        // The fields are cleared even when closing threw, so a later write or read reports -2
        // instead of using the old stream.
        outputStream = null;
        inputStream = null;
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
            // Flushing pushes the bytes out before the count is returned.
            outputStream.flush();
        } catch (Exception e) {
            ILog.e(TAG, "SerialPort.java write() Exception:" + e.getMessage());
            return -3;
        }
        return srcData.length;
    }

    @Override
    public int read(byte[] buffer) {
        int readLen;
        try {
            if (buffer == null || buffer.length == 0) {
                return -1;
            }
            if (inputStream == null) {
                return -2;
            }
            // Checking available keeps the read from blocking: when nothing is waiting, the method
            // returns 0 at once.
            readLen = inputStream.available();
            if (readLen > 0) {
                // The read never takes more than the buffer holds: with 100 bytes waiting and a
                // 64-byte buffer, it reads at most 64.
                readLen = inputStream.read(buffer, 0, Math.min(readLen, buffer.length));
            }
        } catch (Exception e) {
            ILog.e(TAG, "SerialPort.java read() Exception:" + e.getMessage());
            return -3;
        }
        return readLen;
    }
}
