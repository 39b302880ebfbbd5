package com.evlario.printersdk.core;

/**
 * One barcode as ESC/POS commands. 1D types (GS k m: 0-6 and 65-73) take the module width, the
 * height and the text position (GS w, GS h, GS H). 2D types 0x64 PDF417, 0x65 DataMatrix and
 * 0x66 QR take two symbol values and a module size (GS Z n, then ESC Z).
 */
public class Barcode {
    private byte barcodeType;
    private int param1;
    private int param2;
    private int param3;
    private String content;

    public Barcode(byte barcodeType, int param1, int param2, int param3, String content) {
        this.barcodeType = barcodeType;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.content = content;
    }

    public byte[] getBarcodeData() {
        byte[] data = content.getBytes();
        byte[] cmd;
        if (barcodeType >= 0x64 && barcodeType <= 0x66) {
            cmd = new byte[10 + data.length];
            cmd[0] = 0x1D;
            cmd[1] = 0x5A;
            cmd[2] = (byte) (barcodeType - 0x64);
            cmd[3] = 0x1B;
            cmd[4] = 0x5A;
            cmd[5] = (byte) param1;
            cmd[6] = (byte) param2;
            cmd[7] = (byte) param3;
            cmd[8] = (byte) (data.length % 256);
            cmd[9] = (byte) (data.length / 256);
            System.arraycopy(data, 0, cmd, 10, data.length);
        } else {
            boolean counted = barcodeType >= 65;
            cmd = new byte[13 + data.length];
            byte[] head = {0x1D, 0x77, (byte) param1, 0x1D, 0x68, (byte) param2, 0x1D, 0x48, (byte) param3,
                    0x1D, 0x6B, barcodeType};
            System.arraycopy(head, 0, cmd, 0, head.length);
            if (counted) {
                cmd[12] = (byte) data.length;
                System.arraycopy(data, 0, cmd, 13, data.length);
            } else {
                System.arraycopy(data, 0, cmd, 12, data.length);
                cmd[12 + data.length] = 0x00;
            }
        }
        return cmd;
    }
}
