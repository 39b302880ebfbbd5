/*
 * Reads Wi-Fi state through the Android system services: whether Wi-Fi is switched on and
 * connected, and the current network's SSID.
 */
package izm.com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.evlario.printersdk.utils.Logs.ILog;

public class NetUtils {

    public static boolean isWifiEnabled(Context myContext){
        // A null context throws at once rather than failing later inside a service lookup.
        if (myContext == null)
            throw new NullPointerException("Global context is null");
        // Stays false unless the Wi-Fi radio reports enabled and the Wi-Fi network is connected;
        // Wi-Fi that is enabled but has not joined a network returns false.
        boolean bRet = false;
        WifiManager wifiMgr = (WifiManager) myContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            ConnectivityManager connManager = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            bRet = wifiInfo.isConnected();
        }

        return bRet;
    }
    //获取wifi的id
    public static String getWiFiName(Context context) {
        WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifi.getConnectionInfo();
        String wifiName = wifiInfo.getSSID();
        ILog.i("NetUtils", "wifiName" + wifiName);
        // getSSID wraps the name in double quotes when it decodes as text, so every quote is
        // stripped; for example "Home" with quotes becomes Home.
        return wifiName.replaceAll("\"", "");
    }


}
