/*
 * Holds shared string keys and app-wide values; DEVICENAME, ADDRESS and ISCONNECTED are mutable
 * statics that any class can overwrite at runtime.
 */
package izm.com.Constant;

public class GlobalContants {
    public static final String CONNECTSTATE = "connectState";
    public static final String DEVICEADDRESS = "deviceAddress";
    public static final String WIFINAME = "wifiname";
    public static String DEVICENAME = "deviceName";
    public static String ADDRESS = "";

    public static final String INTERFACETYPE = "interfacetype";
    public static  boolean ISCONNECTED = false;

    public static final String MONO_TYPE = "monotype";//单色图

    public static final String PAPERWIDTH = "paperwidth";


    public static final String LiuKongType = "liukong";
}
