package com.evlario.printersdk.constant;

public class PrinterConstants {
    /**
     * Printable width in dots: 384 (58mm), 576 (80mm) or 724 (100mm), set by the settings page.
     */
    public static int paperWidth = 576;
}
