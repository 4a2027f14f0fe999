/*
 * Tracks battery level and network state through two broadcast receivers and exposes the values to
 * script code through static getters. registerBatteryReceiver must be called with a Context before
 * updates arrive, and until then batteryLevel, netLevel and netType stay 0. Each network broadcast
 * updates netType and netLevel and, when a positive callback ID is set, sends netType to script
 * code on the renderer thread through the activity that the constructor stored. A
 * SpeechHelper-free constructor call also caches the device's ANDROID_ID for getDeviceId.
 */
package org.cocos2dx.lib;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.ReflectionHelper;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.regex.Pattern;

public class SystemUtil {
    private static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the raw "level" extra, or 0 if it is absent; it is not divided by the "scale"
            // extra, so it is a percentage only when scale is 100.
            int current =  intent.getIntExtra("level", 0);
            batteryLevel = current;
            System.out.print("Current battery level:"+ batteryLevel);
        }
    };
    private static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Of the Wi-Fi state changes, only becoming enabled refreshes netLevel; the other
            // states leave it as it was.
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int wifiRssi = wifiInfo.getRssi();
                switch(wifiState) {
                    case WifiManager.WIFI_STATE_DISABLING:
                        //   处于正在关闭wifi状态
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        //   处于wifi禁用状态
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        //   处于正在打开wifi状态
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        //   WIFI被打开时
                        // numLevels is 3, so netLevel is always 0, 1 or 2.
                        netLevel = WifiManager.calculateSignalLevel(wifiRssi, 3);
                        break;
                    default:
                        break;
                }
            }
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable networkInfoParcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != networkInfoParcelable) {
                    NetworkInfo networkInfo = (NetworkInfo) networkInfoParcelable;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean connected = state == NetworkInfo.State.CONNECTED;
                    // A connected Wi-Fi network sets netType to 1; other states reported under
                    // this action leave netType unchanged.
                    if (connected) {
                        netType = 1;
                    }
                }
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Log.d("systemutil", "CONNECTIVITY_ACTION");
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int wifiRssi = wifiInfo.getRssi();

                // Computed from the current Wi-Fi RSSI even when the active network is mobile or
                // there is none.
                netLevel = WifiManager.calculateSignalLevel(wifiRssi, 3);

                if (networkInfo != null) {
                    if (networkInfo.isConnected()) {
                        // netType codes: 0 for no connection, 1 for Wi-Fi, and 2 to 4 for mobile
                        // subtypes; a connected network of any other type leaves netType
                        // unchanged.
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            //is wifi connected
                            netType = 1;
                        }
                        else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            //is mobile network
                            int networkType = networkInfo.getSubtype();
                            TelephonyManager	telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            // LTE without roaming gives 4; UMTS or HSDPA, or EVDO_0 without
                            // roaming, gives 3; every other mobile case gives 2, so roaming LTE
                            // falls through to 2.
                            if (networkType == TelephonyManager.NETWORK_TYPE_LTE && !telephonyManager.isNetworkRoaming()) {
                                netType = 4;
                            }
                            else if (networkType == TelephonyManager.NETWORK_TYPE_UMTS ||
                                    networkType == TelephonyManager.NETWORK_TYPE_HSDPA ||
                                    (networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !telephonyManager.isNetworkRoaming())) {
                                netType = 3;
                            }
                            else if (networkType == TelephonyManager.NETWORK_TYPE_GPRS ||
                                    networkType == TelephonyManager.NETWORK_TYPE_EDGE ||
                                    (networkType == TelephonyManager.NETWORK_TYPE_CDMA && !telephonyManager.isNetworkRoaming())) {
                                netType = 2;
                            }
                            else {
                                netType = 2;
                            }
                        }
                    }
                    else {
                        netType = 0;
                    }
                }
                else {
                    netType = 0;
                }

            }

            // Runs after every intent this receiver gets; netType is read again on the renderer
            // thread, so the script sees the value current when the runnable runs.
            if (_netCallback > 0)
            {
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ReflectionHelper.nativeCallLuaFunctionWithString(_netCallback, Integer.toString(netType));
                    }
                });
            }

        }
    };
    private static UnityPlayerNativeActivity mActivity = null;
    /**
     * Holds the Settings.Secure ANDROID_ID string, or "" if none was returned.
     */
    private static String _imei = "";
    private static int netType = 0;
    private static int netLevel = 0;
    private static int batteryLevel= 0;
    private static int _netCallback = 0;

    public void destroy()
    {

    }

    /**
     * The activity goes into a static field that the network receiver also uses, replacing any
     * earlier one.
     */
    public SystemUtil(UnityPlayerNativeActivity activity)
    {
        mActivity = activity;

        getImeiOrMeid();
    }

    public boolean isNumeric(String pNumber){

        // The pattern has to match the whole string, so "" gives true and "12a" or "-1" give
        // false; null gives false.
        if (pNumber == null) {
            return false;
        }

        Pattern pattern = Pattern.compile("[0-9]*");
        if (pattern.matcher(pNumber).matches()) {
            return true;
        }
        else {
            return false;
        }
    }

    @TargetApi(23)
    public String getImeiOrMeid() {
        _imei = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Replaced with "" so that getDeviceId cannot return null.
        if (_imei == null) {
            _imei = "";
        }

        return _imei;
    }

    /**
     * Registers the network receiver as well as the battery one; ACTION_BATTERY_CHANGED is a
     * sticky broadcast, so batteryLevel is filled in soon after registration.
     */
    public static void registerBatteryReceiver(Context context){
        IntentFilter filter;
        filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver, filter, null, null);

        // 网络状态监听
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(networkReceiver, filter, null, null);
    }



    public static void setNetCallback(int aCallback)
    {
        // Values of 0 or below turn the network callback off, and an earlier ID is not released.
        _netCallback = aCallback;
    }

    public static void unregisterBatteryReceiver(Context context){
        // Unregisters both receivers, so it must be preceded by registerBatteryReceiver with the
        // same Context.
        context.unregisterReceiver(batteryReceiver);
        context.unregisterReceiver(networkReceiver);
    }

    public static String getSystemInfo(){
        // For example, netLevel 2 and batteryLevel 85 give "2|85".
        return netLevel+"|"+ batteryLevel;
    }

    //判断网络类型
    public static int getConnectedType(Context context) {
        // Asks ConnectivityManager directly rather than using the cached netType, returning its
        // type constant, or -1 when there is no context, no active network, or the network is
        // unavailable.
        if (context == null) {
            return -1;
        }

        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
            return mNetworkInfo.getType();
        }
        return -1;
    }

    public static int getBatteryNum() {
        return batteryLevel;
    }

    public static int getNetLevel()
    {
        return netLevel;
    }

    public static int getNetType()
    {
        return netType;
    }

    public static String getDeviceId()
    {
        return _imei;
    }


    public static String getSupportList()
    {
        // Names of getters in this class, joined by "|".
        return "getDeviceId|getBatteryNum|getNetLevel|getSystemInfo|getConnectedType";
    }
}
