/*
 * Drives a receipt and label printer through one shared port, turning text, bitmaps, barcodes,
 * label drawing commands and status queries into raw bytes. One of the four initPrinter overloads
 * creates the process-wide instance and its Bluetooth, USB, serial or network port.
 * connectToPrinter must open that port before anything is sent. Every write goes through
 * transferData, which splits USB and serial output into fixed-size packets. Query methods pair
 * such a write with polled calls to read. Text output is encoded with the static charsetName. The
 * instance's paperWidth limits the right edge in drawLine and drawBox.
 */
package com.evlario.printersdk.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;

import com.evlario.printersdk.exception.ParameterErrorException;
import com.evlario.printersdk.port.BasePort;
import com.evlario.printersdk.port.BluetoothPort;
import com.evlario.printersdk.port.NetPort;
import com.evlario.printersdk.port.SerialPort;
import com.evlario.printersdk.port.USBPort;
import com.evlario.printersdk.utils.IUtils;
import com.evlario.printersdk.utils.ImageUtils;
import com.evlario.printersdk.utils.Logs.ILog;
import com.evlario.printersdk.utils.Table;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class Printer {
    private static final String TAG         = "Printer";
    /**
     * Static, so all Printer objects share one port. Each constructor overwrites it, so the port
     * of the most recently constructed instance is the one every instance writes to and reads
     * from.
     */
    private static       BasePort mPort;
    /**
     * Charset used by printTextStr and by printTextStr(String, false) to encode text. If the
     * platform rejects the name with UnsupportedEncodingException, those methods fall back to the
     * default charset.
     */
    public static String charsetName = "";
    /**
     * Singleton returned by initPrinter. A failed connectToPrinter and every disConnect set it
     * back to null, so the next initPrinter call builds a new instance and a new port.
     */
    public static Printer  mPrinter        = null;

    /**
     * Printable width in dots, 576 by default. drawLine and drawBox move the right end of a shape
     * back so it stays inside this width.
     */
    int paperWidth;
    /**
     * Holds the line width that drawBox last accepted, after values above 5 are replaced by 1.
     */
    int mLineWidth;

    /**
     * Each constructor turns on verbose logging, resets the widths and replaces the shared static
     * port. Opening the port is left to connectToPrinter.
     */
    private Printer(BluetoothDevice bluetoothDevice) {
        ILog.setLEVEL(ILog.VERBOSE);
        paperWidth = 576;
        mLineWidth = 0;
        mPort = new BluetoothPort(bluetoothDevice);
    }

    private Printer(Context context, UsbDevice mDevice) {
        ILog.setLEVEL(ILog.VERBOSE);
        paperWidth = 576;
        mLineWidth = 0;
        mPort = new USBPort(context, mDevice);
    }

    /**
     * Unlike the other constructors this one is public, so an instance can be made without going
     * through initPrinter. It still replaces the shared port that existing instances use.
     */
    public Printer(File device, int baudrate, int flags) {
        ILog.setLEVEL(ILog.VERBOSE);
        paperWidth = 576;
        mLineWidth = 0;
        mPort = new SerialPort(device, baudrate, flags);
    }

    private Printer(String ip, int port) {
        ILog.setLEVEL(ILog.VERBOSE);
        paperWidth = 576;
        mLineWidth = 0;
        mPort = new NetPort(ip, port);
    }

    /**
     * All four overloads are synchronized on the class and build the instance only when none
     * exists. While mPrinter is set, the device argument is ignored and the existing instance and
     * its port are returned.
     */
    public static synchronized Printer initPrinter(BluetoothDevice bluetoothDevice) {
        if (null == mPrinter) {
            mPrinter = new Printer(bluetoothDevice);
        }
        return mPrinter;
    }

    public static synchronized Printer initPrinter(Context context, UsbDevice device) {
        if (mPrinter == null) {
            mPrinter = new Printer(context, device);
        }
        return mPrinter;
    }

    public static synchronized Printer initPrinter(String ip, int port) {
        if (mPrinter == null) {
            mPrinter = new Printer(ip, port);
        }
        return mPrinter;
    }

    public static synchronized Printer initPrinter(File device, int baudrate, int flags) {
        if (mPrinter == null) {
            mPrinter = new Printer(device, baudrate, flags);
        }
        return mPrinter;
    }

    /**
     * Returns false when no port has been created. When open fails, mPrinter is cleared so the
     * next initPrinter builds a fresh port, but the static mPort keeps the failed port until then.
     */
    public boolean connectToPrinter() {
        boolean isOpen;
        if (mPort == null) {
            ILog.e(TAG, "Printer.java connectToPrint() no init");
            isOpen = false;
            return isOpen;
        } else {
            isOpen = mPort.open();
            if (!isOpen) {
                mPrinter = null;
            }
        }
        return isOpen;
    }

    /**
     * Closes the port and clears mPrinter, but keeps the static mPort reference. Returns true
     * whenever a port exists, whatever close did.
     */
    public boolean disConnect() {
        boolean isClose;
        if (mPort == null) {
            ILog.e(TAG, "close failed! myPrinterPort is null");
            isClose = false;
            return isClose;
        } else {
            mPort.close();
            mPrinter = null;
            isClose = true;
        }
        return isClose;
    }

    /**
     * Returns srcData.length on success, -1 for null or empty input, -2 when no port exists, and
     * -3 (the initial value of len) when any port write reports a negative count. Callers such as
     * printBitmap compare the result against the length they passed in.
     */
    public int transferData(byte[] srcData) {
        int len = -3;
        if (srcData == null || srcData.length == 0) {
            ILog.e(TAG, "Printer.java transferData()  failed! srcData is null or srcData has no srcData!");
            len = -1;
            return len;
        } else if (mPort == null) {
            ILog.e(TAG, "Printer.java transferData()  failed! mPort is null");
            len = -2;
            return len;
        } else {
            // serial and USB ports are written in fixed-size packets
            if ((mPort instanceof SerialPort) || (mPort instanceof USBPort)) {
                // Packet size is 16384 bytes for USB and 512 bytes for serial.
                int via;
                if (mPort instanceof USBPort) {
                    via = 16384;
                } else {
                    via = 512;
                }

                // Example: 1200 bytes over serial gives packageNum = 2. Two full 512-byte packets
                // are written, followed by a 176-byte remainder.
                int packageNum = srcData.length / via;
                byte[] pack = new byte[via];
                // Remainder buffer sized srcData.length minus the bytes covered by full packets.
                // When the length is an exact multiple of the packet size, this buffer has length
                // zero.
                byte[] temp = new byte[srcData.length - via * packageNum];
                if (packageNum >= 1) {
                    for (int i = 0; i <= packageNum - 1; i++) {
                        // The same pack array is refilled for each full packet. A failed write
                        // stops the loop at once, and no further bytes are sent.
                        System.arraycopy(srcData, i * via, pack, 0, via);
                        if (mPort.write(pack) < 0) {
                            ILog.e(TAG, "Printer.java transferData()  failed! 第" + packageNum + "");
                            return len;
                        }

                        // Full packets are written 20 ms apart. An interrupt is only printed, and
                        // the loop goes on sending.
                        try {
                            Thread.sleep(20L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // After the full packets, the leftover tail is copied and written as the last
                    // packet.
                    System.arraycopy(srcData, packageNum * via, temp, 0, srcData.length - via * packageNum);
                    if (mPort.write(temp) < 0) {
                        ILog.e(TAG, "Printer.java transferData()  failed! 第" + packageNum + "");
                        return len;
                    }
                } else {
                    // Payloads shorter than one packet go out in a single write with no delay.
                    if (mPort.write(srcData) < 0) {
                        ILog.e(TAG, "Printer.java transferData()  failed! 第" + packageNum + "");
                        return len;
                    }
                }
            } else {
                // Bluetooth and network ports receive the whole buffer in one write, whatever its
                // size.
                int i = mPort.write(srcData);
                if (i < 0) {
                    ILog.e(TAG, "Printer.java transferData failed! BluetoothPort|WifiPort发送失败");
                    return len;
                }
            }

            // The reported length is the input length, not a count returned by the port.
            return len = srcData.length;
        }
    }

    /**
     * Returns -1 for a null or empty buffer and -2 when no port exists. Otherwise it returns
     * whatever the port's read returns, which callers treat as failure or no data when it is 0 or
     * less.
     */
    public int read(byte[] buffer) {
        int len;
        if (buffer == null || buffer.length == 0) {
            ILog.e(TAG, "Printer.java read() failed! buffer == null || buffer.length == 0");
            len = -1;
            return len;
        } else if (mPort == null) {
            ILog.e(TAG, "Printer.java read() failed! myPrinterPort is null");
            len = -2;
            return len;
        } else {
            len = mPort.read(buffer);
            return len;
        }
    }

    /**
     * Returns -1 for null content, otherwise the transferData result. An empty string encodes to
     * zero bytes, so it comes back as -1 from transferData.
     */
    public int printTextStr(String content) {
        int len;
        if (content == null) {
            len = -1;
        } else {

            byte[] sendData;
            try {
                // Encoding uses the shared charsetName, so changing that field affects every later
                // text write, including table and label commands.
                sendData = content.getBytes(charsetName);
                ILog.d(TAG, "data:" + IUtils.bytesToHexString(sendData, sendData.length));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                sendData = content.getBytes();
                ILog.e(TAG, "Printer.java printTextStr() exception:" + e.getMessage());
            }

            len = transferData(sendData);
        }
        return len;
    }

    /**
     * When isUTF8 is true, the platform default charset is used; on Android that is UTF-8. When it
     * is false, this behaves like the single-argument overload.
     */
    public int printTextStr(String content, boolean isUTF8) {
        int len;
        if (content == null) {
            len = -1;
        } else {
            byte[] sendData;
            try {
                if (isUTF8) {
                    sendData = content.getBytes();
                } else {
                    sendData = content.getBytes(charsetName);
                }
                ILog.d(TAG, "data:" + IUtils.bytesToHexString(sendData, sendData.length));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                sendData = content.getBytes();
                ILog.e(TAG, "Printer.java printTextStr() exception:" + e.getMessage());
            }

            len = transferData(sendData);
        }
        return len;
    }

    /**
     * Sends the barcode's prepared bytes unchanged. A null barcode throws NullPointerException
     * before anything is sent.
     */
    public int printBarCode(Barcode barcode) {
        return transferData(barcode.getBarcodeData());
    }

    /**
     * isCompress picks which ImageUtils encoder builds the raster bytes from alignment, left and
     * level. The method succeeds only if the encoder returns data and transferData reports its
     * full length.
     */
    public boolean printBitmap(Bitmap bmp, int alignment, int left, int level, boolean isCompress) {
        byte[] imgData;
        if (isCompress) {
            imgData = ImageUtils.OriginalBmpTo18PrintByte(bmp, alignment, left, level);
        } else {
            imgData = ImageUtils.originalBmpToPrintByte(bmp, alignment, left, level);
        }
        if (imgData == null) {
            ILog.e(TAG, "Printer.java printBitmap() failed! imgData==null");
            return false;
        } else if (imgData.length != transferData(imgData)) {
            ILog.e(TAG, "Printer.java printBitmap() failed! imgData.length exception");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same flow as printBitmap, but uses the grey-image encoders, which take no level argument.
     */
    public boolean printGrayBitmap(Bitmap bmp, int alignment, int left, boolean compress) {
        byte[] imgData;
        if (compress) {
            imgData = ImageUtils.convertGreyImgTo18PrintByte(bmp, alignment, left);
        } else {
            imgData = ImageUtils.convertGreyImg(bmp, alignment, left);
        }

        if (imgData == null) {
            ILog.e(TAG, "Printer.java printGrayBitmap() failed! imgData==null");
            return false;
        } else if (imgData.length != transferData(imgData)) {
            ILog.e(TAG, "Printer.java printGrayBitmap() failed! imgData.length exception");
            return false;
        } else {
            return true;
        }
    }

    public int printSelfChekPage() {
        byte[] b = new byte[]{};
        return transferData(b);
    }

    /**
     * Makes two real-time queries through getDatas and maps the reply bytes to a single code. 0
     * means no flagged condition. -1 and -5 mean the query failed to read or send. -4, -6, -2 and
     * -3 each stand for one status bit pattern. getPrintResult depends on these exact values.
     */
    public int getPrinterStatus() {
        ILog.d(TAG, "tmw at PrinterInstance.java getCurrentStatus() ----begin");
        // First query uses type 0x02. A reply with bit 2 set returns -4; otherwise a reply with
        // bit 6 set returns -6. The second query runs only when neither bit is set.
        byte b = getDatas(0x02);
        ILog.d(TAG, "tmw at PrinterInstance.java getCurrentStatus() 10 04 02 查询打印机开盖状态的返回值 uncapData:" + b);
        if (b == -1) {
            ILog.e(TAG, "");
            return -1;
        } else if (b == -2) {
            ILog.e(TAG, "");
            return -5;
        } else if ((b & 4) != 0) {
            ILog.d(TAG, "tmw at PrinterInstance.java getCurrentStatus() 查询打印机开盖状态：开盖");
            return -4;
        } else if ((b & 0x40) != 0) {
            ILog.d(TAG, "");
            return -6;
        }

        // Second query uses type 0x04, and its reply is tested for two 2-bit fields.
        b = getDatas(0x04);
        ILog.d(TAG, "" + b);
        if (b == -1) {
            ILog.e(TAG, "");
            return -1;
        } else if (b == -2) {
            ILog.e(TAG, "");
            return -5;
        } else if ((b & 3 << 5) == 96) {
            ILog.e(TAG, "");
            return -2;
        } else if ((b & 3 << 2) == 12) {
            ILog.e(TAG, "");
            return -3;
        } else {
            ILog.d(TAG, "tmw at PrinterInstance.java getCurrentStatus() ----end");
            return 0;
        }
    }


    /**
     * Waits for a print-completion reply. It returns 0 when the printer answers with the expected
     * 7-byte sequence. -2, -3, -4 and -5 come from the printer status after a timeout. -6 means
     * the write failed and the status query failed too. -7 means a reply that is short or does not
     * match. -1 covers other failures and exceptions.
     */
    public int getPrintResult(int timeOut) {
        ILog.d(TAG, "tmw at PrinterInstance.java getPrintingStatus() ----begin");

        try {
            int readLen = 0;
            int oldDateReadLen;
            byte[] pReadBytes = new byte[512];
            // One read of up to 512 bytes clears pending input, so an old reply is not taken for
            // the completion answer. Whatever it returns is only logged.
            oldDateReadLen = read(pReadBytes);
            if (oldDateReadLen != 0) {
                ILog.e(TAG, "tmw at PrinterInstance.java getPrintingStatus() old data this.tempReadBytes!=null");
            }

            int writeLen = -1;

            int counttesttime;
            ILog.d(TAG, "tmw at PrinterInstance.java getPrintingStatus() " + "开始查询！");
            // The write is attempted up to three times with no delay between attempts, stopping at
            // the first positive length.
            for (counttesttime = 0; counttesttime < 3; ++counttesttime) {
                writeLen = this.transferData(new byte[0]);
                if (writeLen > 0) {
                    ILog.d(TAG, "tmw at PrinterInstance.java getPrintingStatus() write ok!");
                    break;
                }
            }

            // After three failed writes the status decides the code. A status of -1 (no reply from
            // the printer) returns -6; any other status returns -1.
            if (writeLen < 0) {
                int errcode = this.getPrinterStatus();
                ILog.e(TAG, "tmw at PrinterInstance.java getPrintingStatus() write failed! getPrinterStatus is:" + errcode + "");
                if (errcode != -1) {
                    ILog.e(TAG, "tmw at PrinterInstance.java getPrintingStatus() write failed! 未知异常");
                    return -1;
                }
                ILog.e(TAG, "");
                return -6;
            }


            // A fixed 100 ms pause comes before polling. The 16-byte buffer then caps a single
            // reply at 16 bytes.
            Thread.sleep(100L);
            pReadBytes = new byte[16];
            // Number of 500 ms read attempts, equal to (timeOut + 100) / 500. For example, timeOut
            // 3000 gives 6 polls and timeOut 1000 gives 2. Any timeOut below 400 gives 0, so no
            // read happens and the timeout branch runs at once.
            counttesttime = (timeOut - 100 + 200) / 500;
            ILog.d(TAG, "tmw at PrinterInstance.java getPrintingStatus() read count=" + counttesttime + "");
            boolean readDone = false;

            // Each pass makes one read. The first positive length ends the wait; otherwise the
            // loop sleeps 500 ms and counts down.
            while (counttesttime > 0) {
                readLen = this.read(pReadBytes);
                if (readLen > 0) {
                    ILog.d(TAG, "tmw at PrinterInstance.java getPrintingStatus() " + "readLen is not null!");
                    readDone = true;
                    break;
                }

                ILog.d(TAG, "tmw at PrinterInstance.java getPrintingStatus() sleep(500)...");
                Thread.sleep(500L);
                ILog.d(TAG, "tmw at PrinterInstance.java getPrintingStatus() 第" + (timeOut / 500 - counttesttime) + "次读取是否打印完成返回");
                --counttesttime;
            }

            ILog.d(TAG, "tmw at PrinterInstance.java getPrintingStatus() readLen:" + readLen);
            ILog.d(TAG, "" + IUtils.bytesToHexString(pReadBytes, readLen));
            // On timeout the printer status is queried. Status 0 maps to -2, -2 to -3, -4 to -4
            // and -1 to -5; every other status returns -1.
            if (!readDone) {
                ILog.d(TAG, "tmw at PrinterInstance.java getPrintingStatus() " + "timeout and read pReadBytes is null!");
                int errCode = this.getPrinterStatus();
                ILog.d(TAG, "tmw at PrinterInstance.java getPrintingStatus() read failed! and getPrinterStatus is:" + errCode);
                if (errCode == 0) {
                    ILog.d(TAG, "tmw at PrinterInstance.java getPrintingStatus() read failed! for: 未打印完成，正在打印中！");
                    return -2;
                }

                if (errCode == -2) {
                    ILog.d(TAG, "tmw at PrinterInstance.java getPrintingStatus() read failed! for: 未打印完成，因为缺纸！");
                    return -3;
                }

                if (errCode == -4) {
                    ILog.d(TAG, "tmw at PrinterInstance.java getPrintingStatus() read failed! for: 打印未完成，纸舱盖开盖！");
                    return -4;
                }

                if (errCode == -1) {
                    ILog.d(TAG, "");
                    return -5;
                }
                return -1;
            }

            // Fewer than seven bytes counts as a malformed reply and returns -7, just like a reply
            // that does not match.
            if (readLen < 7) {
                ILog.e(TAG, "tmw at PrinterInstance.java getPrintingStatus() pReadBytes.length!=7 pReadBytes.length=" + pReadBytes.length);
                return -7;
            } else {
                ILog.i(TAG, "tmw at PrinterInstance.java getPrintingStatus() 读到7个以上数据是:" + IUtils.bytesToHexString(pReadBytes, readLen));
                // The first seven bytes must equal the fixed sequence tested by this nested chain.
                // Bytes beyond the seventh are ignored, and any mismatch falls through to -7.
                if (pReadBytes[0] == 55) {
                    if (pReadBytes[1] == 34) {
                        if (pReadBytes[2] == 49) {
                            if (pReadBytes[3] == 50) {
                                if (pReadBytes[4] == 51) {
                                    if (pReadBytes[5] == 52) {
                                        if (pReadBytes[6] == 0) {
                                            ILog.d(TAG, "tmw at PrinterInstance.java getPrintingStatus() " + "当前打印已经完成！");
                                            ILog.d(TAG, "tmw at PrinterInstance.java getPrintingStatus() ----end");
                                            return 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                ILog.e(TAG, "");
                return -7;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ILog.e(TAG, "tmw at PrinterInstance.java getPrintingStatus() Exception! ex.getMessage()=" + ex.getMessage());
            return -1;
        }
    }

    /**
     * Sends the three-byte real-time status request and returns the last byte of the first
     * non-empty reply. It returns -1 when writes succeed but nothing is read, -2 when writes fail,
     * and -1 if the thread is interrupted.
     */
    public byte getDatas(int statusType) {
        ILog.d(TAG, "tmw at PrinterInstance.java getData() ----begin");
        byte[] sendData;
        sendData = new byte[3];
        // 0x10 0x04 n: real-time status request
        sendData[0] = 0x10;
        sendData[1] = 0x04;
        // Only types 0x02, 0x03 and 0x04 are copied into the third byte. Any other type leaves
        // that byte at 0 and still sends the request.
        switch (statusType) {
            case 0x02:
                sendData[2] = 0x02;
                break;
            case 0x03:
                sendData[2] = 0x03;
                break;
            case 0x04:
                sendData[2] = 0x04;
                break;
            default:
                break;
        }

        int sendLen = -1;
        int readLen = -1;
        try {
            // The loop allows five passes, but both branches return when i == 2, so at most three
            // send attempts run. A pass that reads nothing and a pass whose write fails each use
            // up one attempt.
            for (int i = 0; i < 5; i++) {
                sendLen = transferData(sendData);
                if (sendLen > 0) {
                    // After a successful write, up to 30 reads are made 50 ms apart, about 1.5 s
                    // in all. Each read uses a fresh 1024-byte buffer.
                    for (int j = 0; j < 30; j++) {
                        byte[] tempReadBytes = new byte[1024];
                        readLen = this.read(tempReadBytes);
                        ILog.d("", "tmw at PrinterInstance.java getData() 第" + j + "次读取到的数据长度：" + readLen);
                        if (readLen > 0) {
                            byte[] retStatus = new byte[readLen];
                            System.arraycopy(tempReadBytes, 0, retStatus, 0, readLen);
                            // Only the final byte of the chunk is returned, so earlier bytes that
                            // arrive in the same read are dropped.
                            ILog.d("", retStatus[readLen - 1] + "");
                            return retStatus[readLen - 1];
                        } else {
                            Thread.sleep(50);
                        }
                    }
                    // After the 30 polls, the pass ends: on the third attempt it returns -1,
                    // otherwise the request is sent again.
                    if (readLen <= 0) {
                        if (i == 2) {
                            ILog.e(TAG, "tmw at PrinterInstance.java getData() 多次发送成功，但未正常读取到返回，通信异常");
                            return -1;
                        } else {
                            ILog.e(TAG, "tmw at PrinterInstance.java getData() 第" + i + "次发送成功后，10次都未接收到打印机返回，readLength<=0，重新发送");
                        }
                    }

                } else {
                    // A failed write waits 50 ms before the next attempt, and the third failed
                    // attempt returns -2.
                    if (i == 2) {
                        ILog.e(TAG, "tmw at PrinterInstance.java getData()多次发送失败，sendLength<=0");
                        return -2;
                    } else {
                        ILog.e(TAG, "tmw at PrinterInstance.java getData() 第" + i + "" + statusType + "失败，重新发送");
                        Thread.sleep(50);
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            ILog.e(TAG, "tmw at PrinterInstance.java getDatas() Exception! e.getMessage()=" + e.getMessage());
            return -1;
        }

        ILog.d(TAG, "tmw at PrinterInstance.java getData() ----begin");
        return -1;
    }

    /**
     * Builds one raster row for a horizontal rule and repeats it lineWidth times in a single
     * transferData call. The row is a header byte 0x16, a length byte, charSize/8 pattern bytes,
     * and the trailer 0x15 0x01. A lineWidth of 0 produces an empty buffer, which transferData
     * rejects with -1.
     */
    public int printhorizontalLine(int charSize, int lineWidth, boolean isSolidLine, int splitType) {
        // charSize is rounded down to a multiple of 8, so each pattern byte covers 8 dots. For
        // example, 100 becomes 96, giving 12 pattern bytes and a 16-byte row.
        if (charSize % 8 != 0) {
            charSize = charSize / 8 * 8;
        }
        byte[] dotLine = new byte[charSize / 8 + 4];

        int count = 0, k;

        // The length byte holds the pattern byte count, which is the row length minus the four
        // framing bytes.
        dotLine[count++] = 0x16;
        dotLine[count++] = (byte) (dotLine.length - 4);

        byte fillA, clearA, fillB;
        if (isSolidLine) {
            fillA = (byte) 0xFF;
            clearA = (byte) 0xFF;
            fillB = (byte) 0XFF;
        } else {
            fillA = (byte) 0xFF;
            clearA = (byte) 0x00;
            fillB = (byte) 0XF0;
        }
        // splitType 4 fills every pattern byte with fillB: 0xF0 for a dashed line, 0xFF for a
        // solid one. splitType 8 alternates fillA and clearA, which gives 0xFF then 0x00 when
        // dashed. A solid line is all 0xFF in both cases.
        switch (splitType) {
            case 4:
                for (k = 0; k < dotLine.length - 4; k++) {
                    dotLine[count++] = fillB;
                }
                break;
            case 8:
                // A row length of L gives L/2 - 2 fill/clear pairs. For 16 bytes that is 6 pairs
                // covering the 12 pattern bytes. For an odd length such as 17 (charSize 104), 6
                // pairs cover 12 bytes, and one extra fillA fills the 13th.
                if (dotLine.length % 2 == 0) {
                    for (k = 0; k < dotLine.length / 2 - 2; k++) {
                        dotLine[count++] = fillA;
                        dotLine[count++] = clearA;
                    }
                } else {
                    for (k = 0; k < dotLine.length / 2 - 2; k++) {
                        dotLine[count++] = fillA;
                        dotLine[count++] = clearA;
                    }
                    dotLine[count++] = fillA;
                }
                break;
        }


        dotLine[count++] = 0x15;
        dotLine[count++] = 0x01;

        // Rows are laid end to end: row i starts at byte i times the row length.
        byte[] allLines = new byte[dotLine.length * lineWidth];
        for (int i = 0; i < lineWidth; i++) {
            int newLength = dotLine.length;
            System.arraycopy(dotLine, 0, allLines, newLength * i, newLength);
        }
        return transferData(allLines);
    }

    /**
     * Builds the 4-byte command 0x1D 0x56 mode n. The write result is ignored, so failures are
     * invisible to the caller.
     */
    public void cutPaper(int mode, int n) {
        byte[] cmdBuffer = new byte[4];
        // For mode 48 or 49 the n byte is always sent as 0, whatever value the caller passed.
        if (mode == 48 || mode == 49) {
            n = 0;
        }
        cmdBuffer[0] = 0x1D;
        cmdBuffer[1] = 0x56;
        cmdBuffer[2] = (byte) mode;
        cmdBuffer[3] = (byte) n;

        transferData(cmdBuffer);
    }

    /**
     * Sends 0x1D 0x69 followed by times, truncated to its low 8 bits.
     */
    public void ringBuzzer(int times) {
        byte[] cmdBuffer = new byte[3];
        cmdBuffer[0] = 0x1D;
        cmdBuffer[1] = 0x69;
        cmdBuffer[2] = (byte) times;

        transferData(cmdBuffer);
    }

    public void blackLableFind() {
        byte[] cmdBuffer = new byte[]{};
        transferData(cmdBuffer);
    }

    public void cleanPrinter() {
        byte[] cmdBuffer = new byte[]{};
        transferData(cmdBuffer);
    }


    /**
     * Sends 0x1D 0x4C nL nH, where the value is split into a low byte and a high byte. For
     * example, 300 gives nL = 44 and nH = 1.
     */
    public void setLeftMargin(int mm) {
        byte[] buffer = new byte[4];
        byte nL = (byte) (mm % 256);
        byte nH = (byte) (mm / 256);
        buffer[0] = 0x1D;
        buffer[1] = 0x4C;
        buffer[2] = nL;
        buffer[3] = nH;
        transferData(buffer);
    }

    /**
     * Sends two commands, each with its write result ignored. The first is 0x1B 0x21 with a mode
     * byte; the second is 0x1D 0x21 with a size byte. Any argument outside its allowed range is
     * replaced by 0 rather than rejected.
     */
    public void setFont(int mCharacterType, int mWidth, int mHeight, int mBold, int mUnderline) {
        byte mFontSize = 0x00;
        byte mFontMode = 0x00;
        // Mode byte layout: character type in bit 0, bold in bit 3 and underline in bit 7, each
        // limited to 0 or 1. For example, bold 1 with underline 1 gives 0x88.
        mBold = (mBold == 0 || mBold == 1) ? mBold : 0;
        mFontMode = (byte) (mFontMode | (mBold << 3));
        mUnderline = (mUnderline == 0 || mUnderline == 1) ? mUnderline : 0;
        mFontMode = (byte) (mFontMode | (mUnderline << 7));
        mCharacterType = (mCharacterType == 0 || mCharacterType == 1) ? mCharacterType : 0;
        mFontMode = (byte) (mFontMode | (mCharacterType << 0));
        byte[] cmdBuffer = new byte[]{0x1b, 0x21, mFontMode};

        transferData(cmdBuffer);

        // Size byte layout: width in the high nibble and height in the low nibble, each 0 to 7.
        // For example, width 1 and height 2 give 0x12.
        mWidth = (mWidth >= 0 && mWidth <= 7) ? mWidth : 0;
        mFontSize = (byte) (mFontSize | (mWidth << 4));
        mHeight = (mHeight > 7 | mHeight < 0) ? 0 : mHeight;
        mFontSize = (byte) (mFontSize | (mHeight << 0));
        cmdBuffer = new byte[]{0x1d, 0x21, mFontSize};

        transferData(cmdBuffer);
    }

    /**
     * Sends a 3-byte command whose first two bytes are chosen by command and whose third byte is
     * value, truncated to 8 bits.
     */
    public void setPrinter(int command, int value) {
        byte[] cmdBuffer = new byte[3];
        switch (command) {
            case 0:
                cmdBuffer[0] = 0x1b;
                cmdBuffer[1] = 0x4a;
                break;
            case 1:
                cmdBuffer[0] = 0x1b;
                cmdBuffer[1] = 0x64;
                break;
            case 4:
                cmdBuffer[0] = 0x1b;
                cmdBuffer[1] = 0x56;
                break;
            case 11:
                cmdBuffer[0] = 0x1b;
                cmdBuffer[1] = 0x20;
                break;
            case 13:
                cmdBuffer[0] = 0x1b;
                cmdBuffer[1] = 0x61;
                // For command 13 only values 0, 1 and 2 are kept; anything else is sent as 0.
                if (value > 2 || value < 0) {
                    value = 0;
                }
                break;
        }
        cmdBuffer[2] = (byte) value;
        transferData(cmdBuffer);
    }


    /**
     * Sends the table's text through printTextStr using the current charsetName. The write result
     * is dropped.
     */
    public void printTable(Table table) {
        printTextStr(table.getTableText());
    }

    /**
     * Returns true only when a write succeeds, a reply arrives, and the decoded reply contains the
     * expected marker. A missing reply, a missing marker or an unsupported charset all give false.
     */
    public boolean enterNetSetModel() {
        byte[] sendData;
        sendData = new byte[]{};
        int readLen = -1;
        int sendLen = transferData(sendData);

        if (sendLen > 0) {

            byte[] retStatus = null;
            // Up to 20 reads are made 50 ms apart, about one second in all. The first non-empty
            // read is kept and the loop ends.
            for (int i = 0; i < 20; i++) {
                byte[] tempReadBytes = new byte[1024];
                readLen = this.read(tempReadBytes);
                ILog.d("", "tmw at PrinterInstance.java setNet() " + "第" + i + "次读取到的数据长度：" + readLen);
                if (readLen > 0) {
                    retStatus = new byte[readLen];
                    System.arraycopy(tempReadBytes, 0, retStatus, 0, readLen);
                    ILog.d("", IUtils.bytesToHexString(retStatus, retStatus.length) + "," + "readLen:" + readLen);
                    break;
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (readLen <= 0) {
                ILog.e(TAG, "tmw at PrinterInstance.java setNet() readLen<=0");
                return false;

            } else {
                try {
                    String retStr = new String(retStatus, "");
                    if (!retStr.contains("")) {
                        ILog.e(TAG, "" + retStr);
                        return false;
                    }
                    return true;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    ILog.e(TAG, "tmw at PrinterInstance.java setNet()  e:" + e.getMessage());
                    return false;
                }
            }
        } else {
            ILog.e(TAG, "tmw at Printer.java setNet()发送失败，sendLength<=0");
            return false;
        }
    }

    /**
     * Rejects a null or empty ssid and a null secret; an empty secret is accepted. A result of
     * true only means the arguments passed validation, because the value printTextStr returns is
     * discarded.
     */
    public boolean setSSIDandSecret(String ssid, String secret) {
        String sendData;
        if (ssid == null || "".equals(ssid) || secret == null) {
            ILog.e(TAG, "tmw at Printer.java setSSIDandSecret()参数异常");
            return false;
        } else {
            sendData = ssid + "," + secret + "";
            printTextStr(sendData);
            return true;

        }
    }

    /**
     * When type is true the strings are not checked and a fixed command is sent. Otherwise ip,
     * wangguan and ziwangyanma must all be non-empty. They are sent in the order ip, ziwangyanma,
     * wangguan, ending with CRLF. As in setSSIDandSecret, the write result is discarded.
     */
    public boolean setIP(boolean type, String ip, String wangguan, String ziwangyanma) {
        String sendData;
        if (type || (ip != null && !"".equals(ip) && wangguan != null && !"".equals(wangguan) && ziwangyanma != null && !"".equals(ziwangyanma))) {
            if (type) {
                sendData = "";
            } else {
                sendData = "" + ip + "" + ziwangyanma + "" + wangguan + "\r\n";
            }
            printTextStr(sendData);
            return true;
        } else {
            ILog.e(TAG, "tmw at Printer.java setSSIDandSecret()参数异常");
            return false;
        }
    }


    /**
     * Shared query pattern, also used by the firmware, manufacturer, model, serial number and
     * summary methods. The request is written up to three times, 500 ms apart. After a success the
     * method waits 500 ms and polls read up to ten times, 500 ms apart. The first non-empty reply
     * is decoded with the platform default charset. Null comes back when every write or every read
     * fails.
     */
    public String getPrinterBootVersion() throws InterruptedException {
        ILog.i(TAG, "BQN 进入  getPrinterBootVersion() ==start");
        byte[] sendData;
        sendData = new byte[]{};
        int sendLen = -1;
        int readLen = -1;
        byte[] tempReadBytes = new byte[1024];
        String retBootver = null;
        // A failed attempt sleeps 500 ms even after the third try, so a dead port costs about 1.5
        // s before null is returned.
        for (int i = 0; i < 3; i++) {
            sendLen = transferData(sendData);
            if (sendLen > 0) {
                break;
            }
            Thread.sleep(500);
        }
        if (sendLen > 0) {
            Thread.sleep(500);
            // Every read reuses the same 1024-byte buffer, and a reply is cut off at 1024 bytes. A
            // hit adds one more 500 ms pause before the loop exits.
            for (int i = 0; i < 10; i++) {
                readLen = this.read(tempReadBytes);
                if (readLen > 0) {
                    ILog.i(TAG, "执行：BQN getPrinterBootVersion() " + "第" + i + "" + new String(tempReadBytes, 0, readLen));
                    byte[] retStatus = new byte[readLen];
                    System.arraycopy(tempReadBytes, 0, retStatus, 0, readLen);
                    ILog.i(TAG, "执行：BQN getPrinterBootVersion() " + "第" + i + "次,十六机制数：" + IUtils.bytesToHexString(retStatus, retStatus.length));
                    Thread.sleep(500);
                    break;
                } else {
                    ILog.i(TAG, "执行：BQN getPrinterBootVersion() " + "第" + i + "次,读取长度：" + readLen);
                }
                Thread.sleep(500);
            }

            // When all ten reads return 0 or less, the method gives up with null after about 5.5 s
            // of waiting.
            if (readLen <= 0) {
                ILog.e(TAG, "执行：BQN " + "打印机读取长度:" + readLen);
                return retBootver;
            }
            ILog.i(TAG, "执行：BQN getPrinterBootVersion() " + "读取长度：" + readLen);
            ILog.i(TAG, "执行：BQN getPrinterBootVersion() " + "byte数组为：" + IUtils.bytesToHexString(tempReadBytes, readLen));

            // Only the first readLen bytes are decoded, so stale bytes left in the buffer from
            // earlier reads are excluded.
            retBootver = new String(tempReadBytes, 0, readLen);
            if (retBootver != null && retBootver != "" && !retBootver.equals("")) {
                ILog.i(TAG, "执行：BQN getPrinterBootVersion() " + "==end");
                return retBootver;
            } else {
                ILog.e(TAG, "");
                return retBootver;
            }
        } else {
            ILog.e(TAG, "执行：BQN getPrinterBootVersion() sendLen<=0:" + sendLen);
            return retBootver;
        }
    }


    /**
     * Same write-then-poll exchange and return rules as getPrinterBootVersion; only the log text
     * differs.
     */
    public String getPrinterFirmVersion() throws InterruptedException {
        ILog.i(TAG, "BQN 进入  getPrinterFirmVersion() ==start");
        byte[] sendData = new byte[]{};
        int sendLen = -1;
        int readLen = -1;
        byte[] tempReadBytes = new byte[1024];
        String retFmver = null;
        for (int i = 0; i < 3; i++) {
            sendLen = transferData(sendData);
            if (sendLen > 0) {
                break;
            }
            Thread.sleep(500);
        }
        if (sendLen > 0) {
            Thread.sleep(500);
            for (int i = 0; i < 10; i++) {
                readLen = this.read(tempReadBytes);
                if (readLen > 0) {
                    ILog.i(TAG, "执行：BQN getPrinterFirmVersion() " + "第" + i + "" + new String(tempReadBytes, 0, readLen));
                    byte[] retStatus = new byte[readLen];
                    System.arraycopy(tempReadBytes, 0, retStatus, 0, readLen);
                    ILog.i(TAG, "执行：BQN getPrinterFirmVersion() " + "第" + i + "次,十六机制数：" + IUtils.bytesToHexString(retStatus, retStatus.length));
                    Thread.sleep(500);
                    break;
                } else {
                    ILog.i(TAG, "执行：BQN getPrinterFirmVersion() " + "第" + i + "次,读取长度：" + readLen);
                }
                Thread.sleep(500);
            }

            if (readLen <= 0) {
                ILog.e(TAG, "执行：BQN " + "打印机读取长度:" + readLen);
                return retFmver;
            }

            ILog.i(TAG, "执行：BQN getPrinterFirmVersion() " + "读取长度：" + readLen);
            ILog.i(TAG, "执行：BQN getPrinterFirmVersion() " + "byte数组为：" + IUtils.bytesToHexString(tempReadBytes, readLen));

            retFmver = new String(tempReadBytes, 0, readLen);
            if (retFmver != null && retFmver != "" && !retFmver.equals("")) {
                ILog.i(TAG, "执行：BQN getPrinterFirmVersion() " + "==end");
                return retFmver;
            } else {
                ILog.e(TAG, "");
                return retFmver;
            }
        } else {
            ILog.e(TAG, "执行：BQN getPrinterFirmVersion() sendLen<=0:" + sendLen);
            return retFmver;
        }
    }

    /**
     * Same write-then-poll exchange and return rules as getPrinterBootVersion; null means no reply
     * or a failed write.
     */
    public String getPrinterManafactory() throws InterruptedException {
        ILog.i(TAG, "BQN 进入  getPrinterManafactory() ==start");
        byte[] sendData = new byte[]{};
        int sendLen = -1;
        int readLen = -1;
        byte[] tempReadBytes = new byte[1024];
        String retManafactory = null;
        for (int i = 0; i < 3; i++) {
            sendLen = transferData(sendData);
            if (sendLen > 0) {
                break;
            }
            Thread.sleep(500);
        }
        if (sendLen > 0) {
            Thread.sleep(500);
            for (int i = 0; i < 10; i++) {
                readLen = this.read(tempReadBytes);
                if (readLen > 0) {
                    ILog.i(TAG, "执行：BQN getPrinterManafactory() " + "第" + i + "" + new String(tempReadBytes, 0, readLen));
                    byte[] retStatus = new byte[readLen];
                    System.arraycopy(tempReadBytes, 0, retStatus, 0, readLen);
                    ILog.i(TAG, "执行：BQN getPrinterManafactory() " + "第" + i + "次,十六机制数：" + IUtils.bytesToHexString(retStatus, retStatus.length));
                    Thread.sleep(500);
                    break;
                } else {
                    ILog.i(TAG, "执行：BQN getPrinterManafactory() " + "第" + i + "次,读取长度：" + readLen);
                }
                Thread.sleep(500);
            }

            if (readLen <= 0) {
                ILog.e(TAG, "执行：BQN " + "打印机读取长度:" + readLen);
                return retManafactory;
            }

            ILog.i(TAG, "执行：BQN getPrinterManafactory() " + "读取长度：" + readLen);
            ILog.i(TAG, "执行：BQN getPrinterManafactory() " + "byte数组为：" + IUtils.bytesToHexString(tempReadBytes, readLen));

            retManafactory = new String(tempReadBytes, 0, readLen);
            if (retManafactory != null && retManafactory != "" && !retManafactory.equals("")) {
                ILog.i(TAG, "执行：BQN getPrinterManafactory() " + "==end");
                return retManafactory;
            } else {
                ILog.e(TAG, "");
                return retManafactory;
            }
        } else {
            ILog.e(TAG, "执行：BQN getPrinterManafactory() sendLen<=0:" + sendLen);
            return retManafactory;
        }
    }

    /**
     * Same write-then-poll exchange and return rules as getPrinterBootVersion, returning the raw
     * reply as a string.
     */
    public String getPrinterModel() throws InterruptedException {
        ILog.i(TAG, "BQN 进入  getPrinterModel() ==start");
        byte[] sendData = new byte[]{};
        int sendLen = -1;
        int readLen = -1;
        byte[] tempReadBytes = new byte[1024];
        String retPrinterModelName = null;
        for (int i = 0; i < 3; i++) {
            sendLen = transferData(sendData);
            if (sendLen > 0) {
                break;
            }
            Thread.sleep(500);
        }
        if (sendLen > 0) {
            Thread.sleep(500);
            for (int i = 0; i < 10; i++) {
                readLen = this.read(tempReadBytes);
                if (readLen > 0) {
                    ILog.i(TAG, "执行：BQN getPrinterModel() " + "第" + i + "" + new String(tempReadBytes, 0, readLen));
                    byte[] retStatus = new byte[readLen];
                    System.arraycopy(tempReadBytes, 0, retStatus, 0, readLen);
                    ILog.i(TAG, "执行：BQN getPrinterModel() " + "第" + i + "次,十六机制数：" + IUtils.bytesToHexString(retStatus, retStatus.length));
                    Thread.sleep(500);
                    break;
                } else {
                    ILog.i(TAG, "执行：BQN getPrinterModel() " + "第" + i + "次,读取长度：" + readLen);
                }
                Thread.sleep(500);
            }

            if (readLen <= 0) {
                ILog.e(TAG, "执行：BQN " + "打印机读取长度:" + readLen);
                return retPrinterModelName;
            }

            ILog.i(TAG, "执行：BQN getPrinterModel() " + "读取长度：" + readLen);
            ILog.i(TAG, "执行：BQN getPrinterModel() " + "byte数组为：" + IUtils.bytesToHexString(tempReadBytes, readLen));

            retPrinterModelName = new String(tempReadBytes, 0, readLen);
            if (retPrinterModelName != null && retPrinterModelName != "" && !retPrinterModelName.equals("")) {
                ILog.i(TAG, "执行：BQN getPrinterModel() " + "==end");
                return retPrinterModelName;
            } else {
                ILog.e(TAG, "");
                return retPrinterModelName;
            }
        } else {
            ILog.e(TAG, "执行：BQN getPrinterModel() sendLen<=0:" + sendLen);
            return retPrinterModelName;
        }
    }

    /**
     * Same write-then-poll exchange and return rules as getPrinterBootVersion, returning the raw
     * reply as a string.
     */
    public String getPrinterSerialNumber() throws InterruptedException {
        ILog.i(TAG, "BQN 进入  getPrinterSerialNumber() ==start");
        byte[] sendData = new byte[]{};
        int sendLen = -1;
        int readLen = -1;
        byte[] tempReadBytes = new byte[1024];
        String retPrinterSerialNumber = null;
        for (int i = 0; i < 3; i++) {
            sendLen = transferData(sendData);
            if (sendLen > 0) {
                break;
            }
            Thread.sleep(500);
        }
        if (sendLen > 0) {
            Thread.sleep(500);
            for (int i = 0; i < 10; i++) {
                readLen = this.read(tempReadBytes);
                if (readLen > 0) {
                    ILog.i(TAG, "执行：BQN getPrinterSerialNumber() " + "第" + i + "" + new String(tempReadBytes, 0, readLen));
                    byte[] retStatus = new byte[readLen];
                    System.arraycopy(tempReadBytes, 0, retStatus, 0, readLen);
                    ILog.i(TAG, "执行：BQN getPrinterSerialNumber() " + "第" + i + "次,十六机制数：" + IUtils.bytesToHexString(retStatus, retStatus.length));
                    Thread.sleep(500);
                    break;
                } else {
                    ILog.i(TAG, "执行：BQN getPrinterSerialNumber() " + "第" + i + "次,读取长度：" + readLen);
                }
                Thread.sleep(500);
            }

            if (readLen <= 0) {
                ILog.e(TAG, "执行：BQN " + "打印机读取长度:" + readLen);
                return retPrinterSerialNumber;
            }

            ILog.i(TAG, "执行：BQN getPrinterSerialNumber() " + "读取长度：" + readLen);
            ILog.i(TAG, "执行：BQN getPrinterSerialNumber() " + "byte数组为：" + IUtils.bytesToHexString(tempReadBytes, readLen));

            retPrinterSerialNumber = new String(tempReadBytes, 0, readLen);
            if (retPrinterSerialNumber != null && retPrinterSerialNumber != "" && !retPrinterSerialNumber.equals("")) {
                ILog.i(TAG, "执行：BQN getPrinterSerialNumber() " + "==end");
                return retPrinterSerialNumber;
            } else {
                ILog.e(TAG, "");
                return retPrinterSerialNumber;
            }
        } else {
            ILog.e(TAG, "执行：BQN getPrinterSerialNumber() sendLen<=0:" + sendLen);
            return retPrinterSerialNumber;
        }
    }

    /**
     * Uses the same write-then-poll timing as getPrinterBootVersion, but parses the reply into two
     * numbers. It returns {-1, -1} when the write fails, when nothing is read, or when the reply
     * is shorter than four bytes.
     */
    public int[] getRibbonStatus() throws InterruptedException {
        ILog.i(TAG, "BQN 进入  getRibbonStatus() ==start");
        byte[] sendData = new byte[]{};
        int sendLen = -1;
        int readLen = -1;
        byte[] retStatus = null;
        byte[] tempReadBytes = new byte[1024];
        int[] ret = {-1, -1};
        for (int i = 0; i < 3; i++) {
            sendLen = transferData(sendData);
            if (sendLen > 0) {
                break;
            }
            Thread.sleep(500);
        }
        if (sendLen > 0) {
            Thread.sleep(500);
            for (int i = 0; i < 10; i++) {
                readLen = this.read(tempReadBytes);
                if (readLen > 0) {
                    ILog.i(TAG, "执行：BQN getRibbonStatus() " + "第" + i + "次,十六机制数：" + IUtils.bytesToHexString(tempReadBytes, readLen));
                    Thread.sleep(500);
                    break;
                } else {
                    ILog.i(TAG, "执行：BQN getRibbonStatus() " + "第" + i + "次,读取长度：" + readLen);
                }
                Thread.sleep(500);
            }

            if (readLen <= 0) {
                ILog.e(TAG, "执行：BQN getRibbonStatus " + "打印机读取长度:" + readLen);
                return ret;
            }

            // Only the first four bytes are used, and anything after them is ignored.
            if (readLen >= 4) {
                retStatus = new byte[readLen];
                System.arraycopy(tempReadBytes, 0, retStatus, 0, readLen);
                ILog.d("", IUtils.bytesToHexString(retStatus, retStatus.length) + "," + "readLen:" + readLen);
                // little-endian unsigned 16-bit values
                int useLength = (retStatus[0] & 0xFF) + (retStatus[1] & 0xFF) * 256;
                int leftLength = (retStatus[2] & 0xFF) + (retStatus[3] & 0xFF) * 256;
                // For example, a reply starting 0x10 0x27 0x64 0x00 gives ret[0] = 10000 and
                // ret[1] = 100.
                ret[0] = useLength;
                ret[1] = leftLength;
                return ret;
            } else {
                ILog.e(TAG, "执行：BQN getRibbonStatus " + "打印机读取长度异常:" + readLen);
                return ret;
            }
        } else {
            ILog.e(TAG, "执行：BQN getRibbonStatus() sendLen<=0:" + sendLen);
            return ret;
        }
    }


    /**
     * Same exchange as getRibbonStatus, but needs only two bytes and returns {-1, -1} on any
     * failure.
     */
    public int[] getButteryStatus() throws InterruptedException {
        ILog.i(TAG, "BQN 进入  getButteryStatus() ==start");
        byte[] sendData = new byte[]{};
        int sendLen = -1;
        int readLen = -1;
        byte[] retStatus = null;
        byte[] tempReadBytes = new byte[1024];
        int[] ret = {-1, -1};
        for (int i = 0; i < 3; i++) {
            sendLen = transferData(sendData);
            if (sendLen > 0) {
                break;
            }
            Thread.sleep(500);
        }
        if (sendLen > 0) {
            Thread.sleep(500);
            for (int i = 0; i < 10; i++) {
                readLen = this.read(tempReadBytes);
                if (readLen > 0) {
                    ILog.i(TAG, "执行：BQN getButteryStatus() " + "第" + i + "次,十六机制数：" + IUtils.bytesToHexString(tempReadBytes, readLen));
                    Thread.sleep(500);
                    break;
                } else {
                    ILog.i(TAG, "执行：BQN getButteryStatus() " + "第" + i + "次,读取长度：" + readLen);
                }
                Thread.sleep(500);
            }

            if (readLen <= 0) {
                ILog.e(TAG, "执行：BQN getButteryStatus " + "打印机读取长度:" + readLen);
                return ret;
            }

            if (readLen >= 2) {
                retStatus = new byte[readLen];
                System.arraycopy(tempReadBytes, 0, retStatus, 0, readLen);
                ILog.d("", IUtils.bytesToHexString(retStatus, retStatus.length) + "," + "readLen:" + readLen);
                // The bytes are widened as signed Java bytes, so a reply byte of 0xC8 becomes -56.
                // A value of 0xFF becomes -1 and cannot be told apart from the failure marker.
                int integer = retStatus[0];
                int decimal = retStatus[1];
                ret[0] = integer;
                ret[1] = decimal;
                return ret;
            } else {
                ILog.e(TAG, "执行：BQN getButteryStatus " + "打印机读取长度异常:" + readLen);
                return ret;
            }
        } else {
            ILog.e(TAG, "执行：BQN getButteryStatus() sendLen<=0:" + sendLen);
            return ret;
        }
    }

    /**
     * Same exchange as getButteryStatus, returning the first two reply bytes as signed values, or
     * {-1, -1} on failure.
     */
    public int[] getConnectionStatus() throws InterruptedException {
        ILog.i(TAG, "BQN 进入  getConnectionStatus() ==start");
        byte[] sendData = new byte[]{};
        int sendLen = -1;
        int readLen = -1;
        byte[] retStatus = null;
        byte[] tempReadBytes = new byte[1024];
        int[] ret = {-1, -1};
        for (int i = 0; i < 3; i++) {
            sendLen = transferData(sendData);
            if (sendLen > 0) {
                break;
            }
            Thread.sleep(500);
        }
        if (sendLen > 0) {
            Thread.sleep(500);
            for (int i = 0; i < 10; i++) {
                readLen = this.read(tempReadBytes);
                if (readLen > 0) {
                    ILog.i(TAG, "执行：BQN getConnectionStatus() " + "第" + i + "次,十六机制数：" + IUtils.bytesToHexString(tempReadBytes, readLen));
                    Thread.sleep(500);
                    break;
                } else {
                    ILog.i(TAG, "执行：BQN getConnectionStatus() " + "第" + i + "次,读取长度：" + readLen);
                }
                Thread.sleep(500);
            }

            if (readLen <= 0) {
                ILog.e(TAG, "执行：BQN getConnectionStatus " + "打印机读取长度:" + readLen);
                return ret;
            }

            if (readLen >= 2) {
                retStatus = new byte[readLen];
                System.arraycopy(tempReadBytes, 0, retStatus, 0, readLen);
                ILog.d("", IUtils.bytesToHexString(retStatus, retStatus.length) + "," + "readLen:" + readLen);
                // Widened as signed bytes, so reply values above 0x7F come out negative.
                int btStatus = retStatus[0];
                int wifiStatus = retStatus[1];
                ret[0] = btStatus;
                ret[1] = wifiStatus;
                return ret;
            } else {
                ILog.e(TAG, "执行：BQN getConnectionStatus " + "打印机读取长度异常:" + readLen);
                return ret;
            }
        } else {
            ILog.e(TAG, "执行：BQN getConnectionStatus() sendLen<=0:" + sendLen);
            return ret;
        }
    }

    /**
     * Same exchange as getRibbonStatus, but returns one value, or -1 on failure or a reply shorter
     * than two bytes.
     */
    public int getValidPrintWidth() throws InterruptedException {
        ILog.i(TAG, "BQN 进入  getValidPrintWidth() ==start");
        byte[] sendData = new byte[]{};
        int sendLen = -1;
        int readLen = -1;
        byte[] retStatus = null;
        byte[] tempReadBytes = new byte[1024];
        int ret = -1;
        for (int i = 0; i < 3; i++) {
            sendLen = transferData(sendData);
            if (sendLen > 0) {
                break;
            }
            Thread.sleep(500);
        }
        if (sendLen > 0) {
            Thread.sleep(500);
            for (int i = 0; i < 10; i++) {
                readLen = this.read(tempReadBytes);
                if (readLen > 0) {
                    ILog.i(TAG, "执行：BQN getValidPrintWidth() " + "第" + i + "次,十六机制数：" + IUtils.bytesToHexString(tempReadBytes, readLen));
                    Thread.sleep(500);
                    break;
                } else {
                    ILog.i(TAG, "执行：BQN getValidPrintWidth() " + "第" + i + "次,读取长度：" + readLen);
                }
                Thread.sleep(500);
            }

            if (readLen <= 0) {
                ILog.e(TAG, "执行：BQN getValidPrintWidth " + "打印机读取长度:" + readLen);
                return ret;
            }

            // For example, a reply starting 0x40 0x02 gives 0x40 + 0x02 * 256 = 576.
            if (readLen >= 2) {
                retStatus = new byte[readLen];
                System.arraycopy(tempReadBytes, 0, retStatus, 0, readLen);
                ILog.d("", IUtils.bytesToHexString(retStatus, retStatus.length) + "," + "readLen:" + readLen);
                // little-endian unsigned 16-bit width
                ret = ((retStatus[0] & 0xFF) + (retStatus[1] & 0xFF) * 256);
                return ret;
            } else {
                ILog.e(TAG, "执行：BQN getValidPrintWidth " + "打印机读取长度异常:" + readLen);
                return ret;
            }
        } else {
            ILog.e(TAG, "执行：BQN getValidPrintWidth() sendLen<=0:" + sendLen);
            return ret;
        }
    }


    /**
     * Same write-then-poll exchange and return rules as getPrinterBootVersion, returning the raw
     * reply as a string or null.
     */
    public String getPrinterSummary() throws InterruptedException {
        ILog.i(TAG, "BQN 进入  getPrinterSummary() ==start");
        byte[] sendData = new byte[]{};
        int sendLen = -1;
        int readLen = -1;
        byte[] tempReadBytes = new byte[1024];
        String retPrinterSummary = null;
        for (int i = 0; i < 3; i++) {
            sendLen = transferData(sendData);
            if (sendLen > 0) {
                break;
            }
            Thread.sleep(500);
        }
        if (sendLen > 0) {
            Thread.sleep(500);
            for (int i = 0; i < 10; i++) {
                readLen = this.read(tempReadBytes);
                if (readLen > 0) {
                    ILog.i(TAG, "执行：BQN getPrinterSummary() " + "第" + i + "" + new String(tempReadBytes, 0, readLen));
                    byte[] retStatus = new byte[readLen];
                    System.arraycopy(tempReadBytes, 0, retStatus, 0, readLen);
                    ILog.i(TAG, "执行：BQN getPrinterSummary() " + "第" + i + "次,十六机制数：" + IUtils.bytesToHexString(retStatus, retStatus.length));
                    Thread.sleep(500);
                    break;
                } else {
                    ILog.i(TAG, "执行：BQN getPrinterSummary() " + "第" + i + "次,读取长度：" + readLen);
                }
                Thread.sleep(500);
            }

            if (readLen <= 0) {
                ILog.e(TAG, "执行：BQN " + "打印机读取长度:" + readLen);
                return retPrinterSummary;
            }

            ILog.i(TAG, "执行：BQN getPrinterSummary() " + "读取长度：" + readLen);
            ILog.i(TAG, "执行：BQN getPrinterSummary() " + "byte数组为：" + IUtils.bytesToHexString(tempReadBytes, readLen));

            retPrinterSummary = new String(tempReadBytes, 0, readLen);
            if (retPrinterSummary != null && retPrinterSummary != "" && !retPrinterSummary.equals("")) {
                ILog.i(TAG, "执行：BQN getPrinterSummary() " + "==end");
                return retPrinterSummary;
            } else {
                ILog.e(TAG, "");
                return retPrinterSummary;
            }
        } else {
            ILog.e(TAG, "执行：BQN getPrinterSummary() sendLen<=0:" + sendLen);
            return retPrinterSummary;
        }
    }

    /**
     * Uses much shorter waits than the other queries. Writes are retried up to three times, 50 ms
     * apart, then up to ten reads are made, 50 ms apart. It returns -2 when every write fails and
     * -1 when no read brings back more than six bytes.
     */
    public int getPrinterLableTempletSize() {
        byte[] sendData = new byte[]{};
        int sendLen = -1;
        int readLen = -1;
        byte[] retStatus = null;
        for (int i = 0; i < 3; i++) {
            sendLen = transferData(sendData);
            if (sendLen > 0) {
                break;
            } else {
                ILog.e(TAG, "tmw at PrinterInstance.java getPrinterLableTempletSize() 第" + i + "次发送失败，重新发送");
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (sendLen > 0) {

            // A read of six bytes or fewer is discarded, not accumulated. The next poll starts
            // over with a fresh 1024-byte buffer.
            for (int i = 0; i < 10; i++) {
                byte[] tempReadBytes = new byte[1024];
                readLen = this.read(tempReadBytes);
                ILog.d("", "tmw at PrinterInstance.java getPrinterLableTempletSize() " + "第" + i + "次读取到的数据长度：" + readLen);
                // The size comes from the last two bytes of the reply, not from fixed positions.
                // For example, a reply ending 0x01 0x2C gives 300.
                if (readLen > 6) {
                    retStatus = new byte[readLen];
                    System.arraycopy(tempReadBytes, 0, retStatus, 0, readLen);
                    ILog.d("", IUtils.bytesToHexString(retStatus, retStatus.length) + "," + "readLen:" + readLen);
                    break;
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (readLen <= 6) {
                ILog.e(TAG, "tmw at PrinterInstance.java getPrinterLableTempletSize() end");
                return -1;
            }
            // big-endian unsigned 16-bit size in the last two bytes
            return (retStatus[readLen - 2] & 0xFF) * 256 + (retStatus[readLen - 1] & 0xFF);
        } else {
            ILog.e(TAG, "tmw at Printer.java getPrinterLableTempletSize()多次发送失败，sendLength<=0");
            return -2;
        }
    }

    /**
     * Always returns null; callers must handle a null map.
     */
    public Map<String, Integer> getLabelPrintStatus() {
        return null;
    }

    public int getLabelPrintErrorType() {
        return -1;
    }

    /**
     * Returns true as soon as one write reports a positive length, with up to three attempts 50 ms
     * apart. No reply is read.
     */
    public boolean cancelLabelPrint() {
        byte[] sendData = new byte[]{};
        for (int i = 0; i < 3; i++) {
            int sendLen = this.transferData(sendData);
            if (sendLen > 0) {
                return true;
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * Same three-attempt write loop as cancelLabelPrint, returning true on the first successful
     * write.
     */
    public boolean labelPrintStatueQueryEnable() {
        byte[] sendData = new byte[]{};
        for (int i = 0; i < 3; i++) {
            int sendLen = transferData(sendData);
            if (sendLen > 0) {
                return true;
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * Same three-attempt write loop as cancelLabelPrint, returning true on the first successful
     * write.
     */
    public boolean LabelPrintStatueQueryDisable() {
        byte[] sendData = new byte[]{};
        for (int i = 0; i < 3; i++) {
            int sendLen = transferData(sendData);
            if (sendLen > 0) {
                return true;
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Sends a 20-byte header and then the content as a separate write. Because && short-circuits,
     * the content is sent only if the header write succeeds. A null content array throws
     * NullPointerException while the header is being built.
     */
    public boolean drawGraphicLabel(byte[] content, int dataType, int stickerWidth, int stickerHeight,
                                    int slopeLength, int stickerQuantity, int stickerNumber) {
        byte[] sendData = new byte[20];
        sendData[0] = 0x1e;
        sendData[1] = 0x19;
        sendData[2] = 0x11;
        // Multi-byte fields are split into a low byte then a high byte. stickerWidth fills a
        // single byte and keeps only its low 8 bits.
        sendData[3] = (byte) (stickerHeight % 256);
        sendData[4] = (byte) (stickerHeight / 256);
        sendData[5] = (byte) (slopeLength % 256);
        sendData[6] = (byte) (slopeLength / 256);
        sendData[7] = (byte) stickerWidth;
        sendData[8] = 0x00;
        sendData[9] = (byte) dataType;
        sendData[10] = (byte) (stickerQuantity % 256);
        sendData[11] = (byte) (stickerQuantity / 256);
        sendData[12] = (byte) (stickerNumber % 256);
        sendData[13] = (byte) (stickerNumber / 256);
        sendData[14] = (byte) (stickerQuantity % 256);
        sendData[15] = (byte) (stickerQuantity / 256);

        // The content length fills bytes 16 to 19.
        if (content.length < 65536) {
            sendData[16] = (byte) (content.length % 256);
            sendData[17] = (byte) (content.length / 256);
            sendData[18] = 0x00;
            sendData[19] = 0x00;
        } else {
            // Subtracting 65536 leaves the low 16 bits unchanged, and each byte cast keeps only 8
            // bits. So the four bytes still form the little-endian length: 70000 gives 0x70 0x11
            // 0x01 0x00.
            sendData[16] = (byte) ((content.length - 65536) % 256);
            sendData[17] = (byte) ((content.length - 65536) / 256);
            sendData[18] = (byte) (content.length / 65536 % 256);
            sendData[19] = (byte) (content.length / 65536 / 256);
        }

        // The header is logged after sending, whether or not the writes succeeded.
        boolean sent = transferData(sendData) > 0 && transferData(content) > 0;
        ILog.e(TAG, "drawGraphicLabel:" + IUtils.bytesToHexString(sendData, sendData.length));
        return sent;
    }


    /**
     * Returns the dot width that drawLine and drawBox use as their right-hand limit.
     */
    public int getPaperWidth() {
        return paperWidth;
    }

    /**
     * Changes the right-hand limit for later drawLine and drawBox calls only; nothing is sent to
     * the printer.
     */
    public void setPaperWidth(int paperWidth) {
        this.paperWidth = paperWidth;
    }


    /**
     * Throws ParameterErrorException for a non-positive width, height or quantity, or a negative
     * offset. Returns false when the text write fails.
     */
    public boolean pageSetup(int pageWidth, int pageHeight,
                             int horOffset, int quantity) throws ParameterErrorException {
        if (pageWidth <= 0 || pageHeight <= 0 || horOffset < 0 || quantity <= 0) {
            throw new ParameterErrorException("");
        }
        // horOffset and pageWidth are multiplied by 8 before being written. For example, pageWidth
        // 48 is sent as 384; height and quantity are sent unchanged.
        String pageSet = "! " + horOffset * 8 + "" + pageHeight + " " + quantity + "" + pageWidth * 8 + "\r\n";
        ILog.d(TAG, pageSet);
        if (printTextStr(pageSet) <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Throws ParameterErrorException for a non-positive width or end point, or a negative start
     * point. Returns false when the text write fails. lineStyle picks between two command forms
     * built from the same five numbers.
     */
    public boolean drawLine(int lineWidth, int startX, int startY, int endX, int endY, boolean lineStyle)
            throws ParameterErrorException {
        if (lineWidth <= 0 || startX < 0 || startY < 0 || endX <= 0 || endY <= 0) {
            throw new ParameterErrorException("");
        }
        // The clamp uses the caller's lineWidth before it is limited. With paperWidth 576,
        // lineWidth 3 and endX 600, endX becomes 573. With lineWidth 10 and endX 570, endX becomes
        // 566 and the width then drops to 1.
        if (endX + lineWidth > paperWidth) {
            endX = paperWidth - lineWidth;
        }
        // Widths from 1 to 5 are kept; anything larger is sent as 1, not as 5.
        if (lineWidth > 5) {
            lineWidth = 0x01;
        }

        String lineStr;
        if (lineStyle) {
            lineStr = "LINE " + startX + " " + startY + " " + endX + " "
                    + endY + " " + lineWidth + "\r\n";
        } else {
            lineStr = "" + startX + " " + startY + " " + endX + " "
                    + endY + " " + lineWidth + "" ;
        }
        ILog.d(TAG, lineStr);
        if (printTextStr(lineStr) <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Applies the same argument checks, right-edge clamp and width limit as drawLine, then sends a
     * single BOX command line.
     */
    public boolean drawBox(int lineWidth, int left, int top, int right, int bottom)
            throws ParameterErrorException {
        if (lineWidth <= 0 || left < 0 || top < 0 || right <= 0 || bottom <= 0) {
            throw new ParameterErrorException("");
        }
        if (right + lineWidth > paperWidth) {
            right = paperWidth - lineWidth;
        }
        if (lineWidth > 5) {
            lineWidth = 0x01;
        }
        // Stores the width after the limit has been applied.
        mLineWidth = lineWidth;

        String boxStr = "BOX " + left + " " + top + " "
                + right + " " + bottom + " " + lineWidth + "\r\n";
        ILog.d(TAG, boxStr);
        if (printTextStr(boxStr) <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Sends the style prefixes and the text command in one write. When bold is set, a second write
     * follows to turn bold off again. Invalid coordinates, a null text or a negative font,
     * rotation or underline value throws ParameterErrorException.
     */
    public boolean drawText(int text_x, int text_y, String text, int font, int rotate_x, int rotate_y, int rotate,
                            boolean bold, boolean reverse, int underline, boolean watermark, int count)
            throws ParameterErrorException {
        if (text_x < 0 || text_y < 0 || text == null || font < 0 || rotate_x < 0 || rotate_y < 0 || rotate < 0 || underline < 0) {
            throw new ParameterErrorException("");
        }

        // A rotate value of 1, 2 or 3 selects another command name; 0 and anything above 3 keep
        // TEXT.
        String style = "TEXT";
        if (rotate == 1) {
            style = "";
        } else if (rotate == 2) {
            style = "";
        } else if (rotate == 3) {
            style = "";
        }

        String isUL = "";
        if (underline == 1) {
            isUL = "";
        } else if (underline == 2) {
            isUL = "";
        }
        String isB = "";
        if (bold) {
            isB = "SETBOLD 1\r\n";
        }

        String isR = "";
        if (reverse) {
            isR = "";
        }
        String isEB = "";
        if (watermark) {
            isR = "";
        }
        String countStr = "";
        if (count != 0) {
            countStr = "COUNT " + count + "\r\n";
        }
        // rotate_x and rotate_y are joined with no separator between them, so 1 and 2 are written
        // as "12". A non-zero count appends a COUNT line after the text.
        String textStr = isUL + isB + isR + isEB + style + " " + font + " " + rotate_x + rotate_y
                + " " + text_x + " " + text_y + " " + text + "\r\n" + countStr;
        ILog.d(TAG, textStr);
        if (printTextStr(textStr) <= 0) {
            return false;
        }
        // Reset commands go in a second write. When nothing needs resetting, the method returns
        // true without writing again.
        String txtStr = "";
        if (bold) {
            txtStr += "SETBOLD 0\r\n";
        }

        if (reverse) {
            txtStr += "";
        }
        if (underline > 0) {
            txtStr += "";
        }
        if (watermark) {
            txtStr += "";
        }
        ILog.d(TAG, txtStr);
        // With bold off, this string stays empty and the second write is skipped.
        if (txtStr.equals("")) {
            return true;
        }
        if (printTextStr(txtStr) <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Builds one barcode command line, plus an optional COUNT line and an optional text line
     * carrying offset. A later write runs only if its string is non-empty. Empty or null text, a
     * non-positive height, or a negative line width, ratio or offset throws
     * ParameterErrorException.
     */
    public boolean drawBarCode(int start_x, int start_y, String text, int type, int linewidth, int height, int rotate,
                               int radio, int count, boolean barCodeTextEnabel, int offset)
            throws ParameterErrorException {
        if (start_x < 0 || start_y < 0 || text == null || text.equals("")
                || linewidth < 0 || height <= 0 || offset < 0 || radio < 0) {
            throw new ParameterErrorException("");
        }

        String codeType;
        // Types 0 to 7 choose the symbology name; any other type falls back to "128".
        switch (type) {
            case 0:
                codeType = "128";
                break;
            case 1:
                codeType = "UPCA";
                break;
            case 2:
                codeType = "";
                break;
            case 3:
                codeType = "";
                break;
            case 4:
                codeType = "39";
                break;
            case 5:
                codeType = "93";
                break;
            case 6:
                codeType = "CODABAR";
                break;
            case 7:
                codeType = "UPCE";
                break;
            default:
                codeType = "128";
                break;
        }

        String barStartCode = "";
        if (rotate != 0) {
            barStartCode = "";
        }

        String countStr = "";
        if (count != 0) {
            countStr = "COUNT " + count + "\r\n";
        }

        // The offset line is added only when barCodeTextEnabel is true, and it goes in the same
        // write as the barcode.
        String barTextCmd = "";
        if (barCodeTextEnabel) {
            barTextCmd = "" + offset + "\r\n";
        }

        String barcodeCmd = barStartCode + " " + codeType + " " + linewidth + " " + radio + " " + height
                + " " + start_x + " " + start_y + " " + text + "\r\n" + countStr + barTextCmd;
        ILog.d(TAG, "str:" + barcodeCmd);
        if (printTextStr(barcodeCmd) <= 0) {
            return false;
        }
        // When this string is empty, the method returns true without a second write.
        String barStartCodeCMd = "";
        if (barCodeTextEnabel) {
            barStartCodeCMd += "";
        }
        ILog.d(TAG, barStartCodeCMd);
        if (barStartCodeCMd.equals("")) {
            return true;
        }
        if (printTextStr(barStartCodeCMd) <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Builds the QR command in a single write. lel from 0 to 3 selects a level prefix, while other
     * values leave it empty, and a non-zero rotate selects a rotated prefix. Empty text, ver below
     * 1 or any negative argument throws ParameterErrorException.
     */
    public boolean drawQrCode(int start_x, int start_y, String text, int rotate, int ver, int lel, int MaskNo)
            throws ParameterErrorException {
        if (start_x < 0 || start_y < 0 || text == null || text.equals("") || rotate < 0
                || ver <= 0 || lel < 0 || MaskNo < 0) {
            throw new ParameterErrorException("");
        }

        // Values of lel above 3 pass validation but add no level text.
        String levelStr = "";
        if (lel == 0) {
            levelStr = "";
        } else if (lel == 1) {
            levelStr = "";
        } else if (lel == 2) {
            levelStr = "";
        } else if (lel == 3) {
            levelStr = "";
        }

        String rotateStr = "";
        if (rotate != 0) {
            rotateStr = "";
        }

        // The start point, version, level, mask number and text are concatenated into one string
        // and encoded with charsetName.
        String qrcodeCmd = rotateStr + "" + start_x + " " + start_y + "" + ver + "\r\n" + levelStr + MaskNo + ""
                + text + "";

        ILog.d("", qrcodeCmd);
        if (printTextStr(qrcodeCmd) <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Builds the PDF417 command in a single write, with the same level and rotation selection as
     * drawQrCode. Empty text or any negative argument throws ParameterErrorException.
     */
    public boolean drawPDF417Code(int start_x, int start_y, String text, int rotate, int width, int height,
                                  int number, int lel)
            throws ParameterErrorException {
        if (start_x < 0 || start_y < 0 || text == null || text.equals("") || rotate < 0
                || width < 0 || lel < 0 || height < 0 || number < 0) {
            throw new ParameterErrorException("");
        }

        String levelStr = "";
        if (lel == 0) {
            levelStr = "";
        } else if (lel == 1) {
            levelStr = "";
        } else if (lel == 2) {
            levelStr = "";
        } else if (lel == 3) {
            levelStr = "";
        }

        String rotateStr = "";
        if (rotate != 0) {
            rotateStr = "";
        }

        String pdfStr = rotateStr + " PDF-417 " + start_x + " " + start_y + "" + width + "" + height
                + "" + number + "" + levelStr + " " + text + "";

        ILog.d(TAG, pdfStr);
        if (printTextStr(pdfStr) <= 0) {
            return false;
        }

        return true;
    }


    /**
     * Sends a bitmap with a header made from its byte width, height and position. zipper selects a
     * binary body from LabelPrint.bmp2bytes or a text body from LabelPrint.bmp2str. A null bitmap
     * or negative position throws ParameterErrorException.
     */
    @Deprecated
    public boolean drawGraphic(int start_x, int start_y, Bitmap bmp, boolean zipper)
            throws ParameterErrorException {
        if (start_x < 0 || start_y < 0 || bmp == null) {
            throw new ParameterErrorException("");
        }
        int widthBytes;
        int width = bmp.getWidth();
        // Each byte holds 8 horizontal dots, so the width is rounded up. For example, a
        // 100-pixel-wide bitmap needs 13 bytes per row.
        if (width % 8 == 0) {
            widthBytes = width / 8;
        } else {
            widthBytes = (width / 8) + 1;
        }

        // In binary mode the header text and the image bytes are joined into one array and written
        // with a single transferData call.
        if (zipper) {
            String imgCmd = "" + widthBytes + " " + bmp.getHeight() + " " + start_x + " " + start_y + " ";
            byte[] bt = null;
            try {
                bt = imgCmd.getBytes("");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            byte[] image = LabelPrint.bmp2bytes(bmp);

            byte[] data = new byte[bt.length + image.length];
            System.arraycopy(bt, 0, data, 0, bt.length);
            System.arraycopy(image, 0, data, bt.length, image.length);

            if (transferData(data) <= 0) {
                return false;
            }
        } else {
            // In text mode the whole command, image string included, goes through printTextStr and
            // is encoded with charsetName.
            String picStr = "" + widthBytes + " " + bmp.getHeight() + " " + start_x + " " + start_y + " " + LabelPrint.bmp2str(bmp);
            if (printTextStr(picStr) <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Throws ParameterErrorException for a negative rotate or skip. When skip is 1, a longer
     * command is sent that includes FORM and PRINT lines; any other value sends only the shorter
     * form. Returns false when the text write fails.
     */
    public boolean printLable(int rotate, int skip)
            throws ParameterErrorException {
        if (rotate < 0 || skip < 0) {
            throw new ParameterErrorException("");
        }
        String lableStr;
        if (skip == 1) {
            lableStr = "" + rotate + "\r\n" + "FORM" + "\r\nPRINT\r\n";
        } else {
            lableStr = "" + rotate + "";
        }
        ILog.d(TAG, lableStr);
        if (printTextStr(lableStr) <= 0) {
            return false;
        }

        return true;
    }
}
